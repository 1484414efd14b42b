// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a block state typed in a command.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.world.level.block.state.BlockState;

public record BlockInput(BlockState state) {

    public BlockState m_114669_() {
        return state;
    }
}
