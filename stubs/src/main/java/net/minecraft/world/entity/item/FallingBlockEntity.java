// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a falling block entity.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {

    private BlockState blockState = Blocks.SAND.m_49966_();
    private int time;
    private boolean dropItem = true;

    public FallingBlockEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128365_("BlockState", NbtUtils.m_129202_(blockState));
        tag.m_128405_("Time", time);
        tag.m_128379_("DropItem", dropItem);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // An air state read here stays air, unlike the game, which turns it into sand.
        if (tag.m_128425_("BlockState", 10)) blockState = NbtUtils.readBlockState(tag.m_128469_("BlockState"));
        if (tag.m_128425_("Time", 99)) time = tag.m_128451_("Time");
        if (tag.m_128425_("DropItem", 99)) dropItem = tag.m_128445_("DropItem") != 0;
    }
}
