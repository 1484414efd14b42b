// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a registered kind of loot condition.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.Serializer;

public class LootItemConditionType {

    private final Serializer<? extends LootItemCondition> serializer;

    public LootItemConditionType(Serializer<? extends LootItemCondition> serializer) {
        this.serializer = serializer;
    }

    public Serializer<? extends LootItemCondition> getSerializer() {
        return serializer;
    }
}
