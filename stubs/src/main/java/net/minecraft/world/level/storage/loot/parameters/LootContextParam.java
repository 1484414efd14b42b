// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a named loot context parameter.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
