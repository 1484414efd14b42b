// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a block entity that keeps its data as NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class BlockEntity {

    private final ResourceLocation typeId;
    private final BlockPos pos;
    private CompoundTag data = new CompoundTag();
    private boolean changed;

    public BlockEntity(ResourceLocation typeId, BlockPos pos) {
        this.typeId = typeId;
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    /** Its data with its id and position. */
    public CompoundTag m_187482_() {
        CompoundTag tag = data.m_6426_();
        tag.m_128405_("x", pos.getX());
        tag.m_128405_("y", pos.getY());
        tag.m_128405_("z", pos.getZ());
        tag.m_128359_("id", typeId.toString());
        return tag;
    }

    /** Takes the tag as its data; the id and position keys are not data. */
    public void m_142466_(CompoundTag tag) {
        CompoundTag copy = tag.m_6426_();
        for (String key : new String[]{"x", "y", "z", "id"}) copy.m_128473_(key);
        this.data = copy;
    }

    public void m_6596_() {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }
}
