// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a kind of block.
package net.minecraft.world.level.block;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {

    private final ResourceLocation id;
    private final BlockState defaultState;
    @Nullable
    private final Function<BlockPos, BlockEntity> blockEntityFactory;

    public Block(ResourceLocation id, @Nullable Function<BlockPos, BlockEntity> blockEntityFactory) {
        this.id = id;
        this.blockEntityFactory = blockEntityFactory;
        this.defaultState = new BlockState(this);
    }

    public ResourceLocation getId() {
        return id;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public MutableComponent m_49954_() {
        return Component.m_237110_("block." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    /** A new block entity for a block that keeps one (a chest, a barrel), else null. */
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos);
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
