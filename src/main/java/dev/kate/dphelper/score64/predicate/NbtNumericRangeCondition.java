/*
 * Loot condition that passes when a numeric value found at a dotted path inside an entity's NBT
 * falls within an optional inclusive range. test picks the entity named by target from the loot
 * context, builds a compound tag from it, walks the path with navigatePath and compares the
 * number, read as a long, against min and max. The nested Serializer turns the four settings to
 * and from JSON, and the condition reports its type through Score64Predicates.
 */
package dev.kate.dphelper.score64.predicate;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

public class NbtNumericRangeCondition implements LootItemCondition {

    private final String target;
    private final String path;
    /**
     * Inclusive bounds where null leaves that side open, so with min 5 and max 10 the values 5 and
     * 10 pass while 4 and 11 fail.
     */
    private final Long min;
    private final Long max;

    public NbtNumericRangeCondition(String target, String path, Long min, Long max) {
        this.target = target;
        this.path = path;
        this.min = min;
        this.max = max;
    }

    @Nonnull
    @Override
    public LootItemConditionType m_7940_() {
        return Score64Predicates.NBT_NUMERIC_RANGE.get();
    }

    @Override
    public boolean test(@Nonnull LootContext ctx) {
        Entity entity = resolveEntity(ctx, target);
        // An unknown target name and a missing context entity both end here as a non-match rather
        // than an error.
        if (entity == null) return false;

        // A new empty CompoundTag is handed to the entity, and the tag this call returns is the
        // one searched.
        CompoundTag nbt = entity.m_20240_(new CompoundTag());
        Tag tag = navigatePath(nbt, path);
        // A path that is missing, a step that is not a compound, or a leaf that is not numeric (a
        // string, for instance) all fail the test.
        if (!(tag instanceof NumericTag numericTag)) return false;

        // Whatever numeric tag type sits at the leaf, the range check below uses the long value it
        // yields.
        long value = numericTag.m_7046_();
        if (min != null && value < min) return false;
        return max == null || value <= max;
    }

    /**
     * Maps the three supported target names to loot context entities, and any other name gives
     * null.
     */
    private Entity resolveEntity(LootContext ctx, String target) {
        return switch (target) {
            case "this" -> ctx.m_78953_(LootContextParams.f_81455_);
            case "killer" -> ctx.m_78953_(LootContextParams.f_81458_);
            case "direct_killer" -> ctx.m_78953_(LootContextParams.f_81459_);
            default -> null;
        };
    }

    /**
     * Splits the path on literal dots, descends through every segment but the last, and returns
     * the last segment's tag or null if it is absent; for "a.b.c" it enters a, then b, and returns
     * c from b.
     */
    private static Tag navigatePath(CompoundTag root, String path) {
        String[] parts = path.split("\\.");
        CompoundTag current = root;
        for (int i = 0; i < parts.length - 1; i++) {
            // Each intermediate segment must be a compound child, otherwise the walk stops with
            // null instead of descending into a missing or wrong-typed tag.
            if (!current.m_128425_(parts[i], Tag.TAG_COMPOUND)) return null;
            current = current.m_128469_(parts[i]);
        }
        String leaf = parts[parts.length - 1];
        return current.m_128441_(leaf) ? current.m_128423_(leaf) : null;
    }

    /**
     * JSON form with target and path as strings and min and max as optional longs.
     */
    public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<NbtNumericRangeCondition> {

        @Override
        public void m_6170_(@Nonnull JsonObject json, @Nonnull NbtNumericRangeCondition cond, @Nonnull JsonSerializationContext ctx) {
            json.addProperty("target", cond.target);
            json.addProperty("path", cond.path);
            // Bounds are written only when set and read back only when their key exists, so an
            // omitted bound stays open across a round trip.
            if (cond.min != null) json.addProperty("min", cond.min);
            if (cond.max != null) json.addProperty("max", cond.max);
        }

        @Nonnull
        @Override
        public NbtNumericRangeCondition m_7561_(@Nonnull JsonObject json, @Nonnull JsonDeserializationContext ctx) {
            String target = GsonHelper.m_13906_(json, "target");
            String path = GsonHelper.m_13906_(json, "path");
            Long min = json.has("min") ? GsonHelper.m_13921_(json, "min") : null;
            Long max = json.has("max") ? GsonHelper.m_13921_(json, "max") : null;
            return new NbtNumericRangeCondition(target, path, min, max);
        }
    }
}
