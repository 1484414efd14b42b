// Stand-in for Minecraft 1.20.1 (the game cannot be had here): an armor stand.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ArmorStand extends Entity {

    private boolean invisible;
    private boolean small;

    public ArmorStand(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Saves only two flags; the game's stand also saves equipment, pose and more.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128379_("Invisible", invisible);
        tag.m_128379_("Small", small);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128425_("Invisible", 99)) invisible = tag.m_128445_("Invisible") != 0;
        if (tag.m_128425_("Small", 99)) small = tag.m_128445_("Small") != 0;
    }
}
