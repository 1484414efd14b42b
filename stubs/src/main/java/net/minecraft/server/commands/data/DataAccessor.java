// Stand-in for Minecraft 1.20.1 (the game cannot be had here): the data of an entity, block entity or storage.
package net.minecraft.server.commands.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

public interface DataAccessor {

    void m_7603_(CompoundTag tag) throws CommandSyntaxException;

    CompoundTag m_6184_() throws CommandSyntaxException;

    Component m_6934_();

    Component m_7624_(Tag tag);

    Component m_6066_(NbtPathArgument.NbtPath path, double scale, int result);
}
