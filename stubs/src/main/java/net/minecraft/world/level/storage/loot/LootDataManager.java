// Stand-in for Minecraft 1.20.1 (the game cannot be had here): datapack predicates read and written as JSON.
package net.minecraft.world.level.storage.loot;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

public class LootDataManager {

    /**
     * The contexts use a plain Gson with no adapters for conditions or other loot types, which the
     * game's loot Gson registers.
     */
    private static final Gson GSON = new Gson();
    private static final JsonDeserializationContext READ = new JsonDeserializationContext() {
        @Override
        public <T> T deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type type) {
            return GSON.fromJson(json, type);
        }
    };
    private static final JsonSerializationContext WRITE = new JsonSerializationContext() {
        @Override
        public com.google.gson.JsonElement serialize(Object src) {
            return GSON.toJsonTree(src);
        }

        @Override
        public com.google.gson.JsonElement serialize(Object src, java.lang.reflect.Type type) {
            return GSON.toJsonTree(src, type);
        }
    };

    private final Map<ResourceLocation, LootItemCondition> predicates = new HashMap<>();

    /** Reads a condition whose type id stands under "condition", through that type's serializer. */
    public static LootItemCondition readCondition(JsonObject json) {
        if (!json.has("condition")) throw new JsonParseException("Missing condition");
        ResourceLocation typeId = new ResourceLocation(json.get("condition").getAsString());
        LootItemConditionType type = BuiltInRegistries.LOOT_CONDITION_TYPE.get(typeId);
        if (type == null) throw new JsonParseException("Unknown condition type: " + typeId);
        return type.getSerializer().m_7561_(json, READ);
    }

    /** Writes a condition with its type's serializer, its type id under "condition". */
    @SuppressWarnings("unchecked")
    public static JsonObject writeCondition(LootItemCondition condition) {
        LootItemConditionType type = condition.m_7940_();
        JsonObject json = new JsonObject();
        json.addProperty("condition", String.valueOf(BuiltInRegistries.LOOT_CONDITION_TYPE.getKey(type)));
        ((Serializer<LootItemCondition>) type.getSerializer()).m_6170_(json, condition, WRITE);
        return json;
    }

    /**
     * Predicates come only from this method; the game's manager fills them from datapacks on
     * reload.
     */
    public void putPredicate(ResourceLocation id, LootItemCondition condition) {
        predicates.put(id, condition);
    }

    @Nullable
    public LootItemCondition getPredicate(ResourceLocation id) {
        return predicates.get(id);
    }
}
