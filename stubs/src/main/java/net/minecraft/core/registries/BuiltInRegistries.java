// Stand-in for Minecraft 1.20.1 (the game cannot be had here): the registries the host fills.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

public final class BuiltInRegistries {

    public static final Registry<LootItemConditionType> LOOT_CONDITION_TYPE = new Registry<>(Registries.f_256976_);

    /** Every registry, in the order registration events are fired for them. */
    public static final List<Registry<?>> ALL = List.of(LOOT_CONDITION_TYPE);

    private BuiltInRegistries() {}
}
