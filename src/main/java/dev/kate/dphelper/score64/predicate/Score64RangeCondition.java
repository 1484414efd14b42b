/*
 * Loot condition that passes when one holder's 64-bit score in a named objective lies within an
 * optional inclusive long range. test turns target into a holder name, fetches the Score64Manager
 * from the context's level and reads the value, failing when the holder, objective or value is
 * absent. resolveHolder is package-visible and also used by Score64CompareCondition, so its
 * mapping rules apply to both conditions. The nested Serializer writes min and max only when they
 * are set.
 */
package dev.kate.dphelper.score64.predicate;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import dev.kate.dphelper.score64.Score64Manager;

import javax.annotation.Nonnull;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

public class Score64RangeCondition implements LootItemCondition {

    private final String target;
    private final String objective;
    /**
     * Null means unbounded on that side, so with only min 0 set, any non-negative score passes.
     */
    private final Long min;
    private final Long max;

    public Score64RangeCondition(String target, String objective, Long min, Long max) {
        this.target = target;
        this.objective = objective;
        this.min = min;
        this.max = max;
    }

    @Nonnull
    @Override
    public LootItemConditionType m_7940_() {
        return Score64Predicates.SCORE64_RANGE.get();
    }

    @Override
    public boolean test(@Nonnull LootContext ctx) {
        String holder = resolveHolder(ctx, target);
        if (holder == null) return false;

        ServerLevel level = ctx.m_78952_();
        // The manager is looked up anew on each test, from the value that level.m_7654_() returns.
        Score64Manager mgr = Score64Manager.get(level.m_7654_());

        if (!mgr.hasObjective(objective)) return false;

        Long value = mgr.getValue(objective, holder);
        // A holder without a value in the objective fails, so an unset score is not treated as
        // zero.
        if (value == null) return false;

        // Bounds are inclusive, so min 1 with max 1 passes only a score of exactly 1.
        if (min != null && value < min) return false;
        return max == null || value <= max;
    }

    /**
     * The three context keywords resolve to the matching entity's holder string from m_6302_, or
     * to null when that entity is absent. Any other target is returned unchanged and used as a
     * literal holder name, so a target of "#total" reads the score stored under that name.
     */
    static String resolveHolder(LootContext ctx, String target) {
        return switch (target) {
            case "this" -> {
                Entity e = ctx.m_78953_(LootContextParams.f_81455_);
                yield e != null ? e.m_6302_() : null;
            }
            case "killer" -> {
                Entity e = ctx.m_78953_(LootContextParams.f_81458_);
                yield e != null ? e.m_6302_() : null;
            }
            case "direct_killer" -> {
                Entity e = ctx.m_78953_(LootContextParams.f_81459_);
                yield e != null ? e.m_6302_() : null;
            }
            default -> target;
        };
    }

    public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<Score64RangeCondition> {

        @Override
        public void m_6170_(@Nonnull JsonObject json, @Nonnull Score64RangeCondition cond, @Nonnull JsonSerializationContext ctx) {
            json.addProperty("target", cond.target);
            json.addProperty("objective", cond.objective);
            if (cond.min != null) json.addProperty("min", cond.min);
            if (cond.max != null) json.addProperty("max", cond.max);
        }

        @Nonnull
        @Override
        public Score64RangeCondition m_7561_(@Nonnull JsonObject json, @Nonnull JsonDeserializationContext ctx) {
            String target = GsonHelper.m_13906_(json, "target");
            String objective = GsonHelper.m_13906_(json, "objective");
            // A bound is read only when its key is present, so leaving min out of the JSON keeps
            // the lower side open.
            Long min = json.has("min") ? GsonHelper.m_13921_(json, "min") : null;
            Long max = json.has("max") ? GsonHelper.m_13921_(json, "max") : null;
            return new Score64RangeCondition(target, objective, min, max);
        }
    }
}
