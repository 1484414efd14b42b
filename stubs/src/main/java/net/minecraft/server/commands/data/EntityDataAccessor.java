// Stand-in for Minecraft 1.20.1 (the game cannot be had here): `data … entity`, which refuses to change players.
package net.minecraft.server.commands.data;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityDataAccessor implements DataAccessor {

    private static final SimpleCommandExceptionType ERROR_NO_PLAYERS =
            new SimpleCommandExceptionType(new LiteralMessage("Unable to modify player data"));

    private final Entity entity;

    public EntityDataAccessor(Entity entity) {
        this.entity = entity;
    }

    /** A provider whose argument is named argName. */
    public static DataCommands.DataProvider provider(String argName) {
        return new DataCommands.DataProvider() {
            @Override
            public DataAccessor m_7018_(com.mojang.brigadier.context.CommandContext<net.minecraft.commands.CommandSourceStack> ctx)
                    throws CommandSyntaxException {
                return new EntityDataAccessor(EntityArgument.m_91452_(ctx, argName));
            }

            @Override
            public com.mojang.brigadier.builder.ArgumentBuilder<net.minecraft.commands.CommandSourceStack, ?> m_7621_(
                    com.mojang.brigadier.builder.ArgumentBuilder<net.minecraft.commands.CommandSourceStack, ?> builder,
                    java.util.function.Function<com.mojang.brigadier.builder.ArgumentBuilder<net.minecraft.commands.CommandSourceStack, ?>,
                            com.mojang.brigadier.builder.ArgumentBuilder<net.minecraft.commands.CommandSourceStack, ?>> action) {
                return builder.then(Commands.m_82127_("entity").then(action.apply(Commands.m_82129_(argName, EntityArgument.m_91449_()))));
            }
        };
    }

    @Override
    public void m_7603_(CompoundTag tag) throws CommandSyntaxException {
        if (entity instanceof ServerPlayer) throw ERROR_NO_PLAYERS.create();
        UUID uuid = entity.m_20148_();
        entity.m_20258_(tag);
        entity.m_20084_(uuid);
    }

    @Override
    public CompoundTag m_6184_() {
        return entity.m_20240_(new CompoundTag());
    }

    @Override
    public Component m_6934_() {
        return Component.m_237110_("commands.data.entity.modified", entity.m_5446_());
    }

    @Override
    public Component m_7624_(Tag tag) {
        return Component.m_237110_("commands.data.entity.query", entity.m_5446_(), NbtUtils.m_178061_(tag));
    }

    @Override
    public Component m_6066_(NbtPathArgument.NbtPath path, double scale, int result) {
        return Component.m_237110_("commands.data.entity.get", path.toString(), entity.m_5446_(), String.valueOf(scale), result);
    }
}
