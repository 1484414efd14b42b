// Stand-in for Minecraft 1.20.1 (the game cannot be had here): the entity parameters of a loot context.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.entity.Entity;

public final class LootContextParams {

    public static final LootContextParam<Entity> f_81455_ = new LootContextParam<>("this_entity");
    public static final LootContextParam<Entity> f_81458_ = new LootContextParam<>("killer_entity");
    public static final LootContextParam<Entity> f_81459_ = new LootContextParam<>("direct_killer_entity");

    private LootContextParams() {}
}
