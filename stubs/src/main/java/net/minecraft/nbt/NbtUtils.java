// Stand-in for Minecraft 1.20.1 (the game cannot be had here): block states as NBT, and tags as text.
package net.minecraft.nbt;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {

    private NbtUtils() {}

    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", state.m_60734_().getId().toString());
        return tag;
    }

    /** The state named by the tag; air when the name is missing or unknown. */
    public static BlockState readBlockState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : Blocks.byId(id);
        return (block == null ? Blocks.f_50016_ : block).m_49966_();
    }

    public static Component m_178061_(Tag tag) {
        return Component.m_237113_(tag.toString());
    }
}
