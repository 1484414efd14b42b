// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a block state (the stand-in's blocks have no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public Block m_60734_() {
        return block;
    }

    @Override
    public String toString() {
        return block.getId().toString();
    }
}
