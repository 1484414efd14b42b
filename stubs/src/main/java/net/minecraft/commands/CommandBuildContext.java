// Stand-in for Minecraft 1.20.1 (the game cannot be had here): what block and item arguments look their ids up in.
package net.minecraft.commands;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class CommandBuildContext {

    @Nullable
    public Block lookupBlock(ResourceLocation id) {
        return Blocks.byId(id);
    }
}
