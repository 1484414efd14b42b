// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a loot condition (a datapack predicate).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {

    LootItemConditionType m_7940_();
}
