// Stand-in for Minecraft 1.20.1 (the game cannot be had here): registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

public final class Registries {

    public static final ResourceKey<Registry<LootItemConditionType>> f_256976_ =
            ResourceKey.createRegistryKey(new ResourceLocation("loot_condition_type"));

    private Registries() {}
}
