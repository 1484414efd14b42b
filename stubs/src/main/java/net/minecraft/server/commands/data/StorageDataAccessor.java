// Stand-in for Minecraft 1.20.1 (the game cannot be had here): `data … storage`, a compound of the command storage.
package net.minecraft.server.commands.data;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.CommandStorage;

public class StorageDataAccessor implements DataAccessor {

    private final CommandStorage storage;
    private final ResourceLocation id;

    public StorageDataAccessor(CommandStorage storage, ResourceLocation id) {
        this.storage = storage;
        this.id = id;
    }

    public static DataCommands.DataProvider provider(String argName) {
        return new DataCommands.DataProvider() {
            @Override
            public DataAccessor m_7018_(CommandContext<CommandSourceStack> ctx) {
                return new StorageDataAccessor(ctx.getSource().m_81377_().m_129897_(), ResourceLocationArgument.m_107011_(ctx, argName));
            }

            @Override
            public ArgumentBuilder<CommandSourceStack, ?> m_7621_(ArgumentBuilder<CommandSourceStack, ?> builder,
                    Function<ArgumentBuilder<CommandSourceStack, ?>, ArgumentBuilder<CommandSourceStack, ?>> action) {
                return builder.then(Commands.m_82127_("storage").then(action.apply(Commands.m_82129_(argName, ResourceLocationArgument.m_106984_()))));
            }
        };
    }

    @Override
    public void m_7603_(CompoundTag tag) {
        storage.m_78046_(id, tag);
    }

    @Override
    public CompoundTag m_6184_() {
        return storage.m_78044_(id);
    }

    @Override
    public Component m_6934_() {
        return Component.m_237110_("commands.data.storage.modified", id);
    }

    @Override
    public Component m_7624_(Tag tag) {
        return Component.m_237110_("commands.data.storage.query", id, NbtUtils.m_178061_(tag));
    }

    @Override
    public Component m_6066_(NbtPathArgument.NbtPath path, double scale, int result) {
        return Component.m_237110_("commands.data.storage.get", path.toString(), id, String.valueOf(scale), result);
    }
}
