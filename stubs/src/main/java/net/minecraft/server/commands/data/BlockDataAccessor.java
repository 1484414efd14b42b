// Stand-in for Minecraft 1.20.1 (the game cannot be had here): `data … block`, the data of a block entity.
package net.minecraft.server.commands.data;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockDataAccessor implements DataAccessor {

    private static final SimpleCommandExceptionType ERROR_NOT_A_BLOCK_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("The target block is not a block entity"));

    private final BlockEntity entity;
    private final BlockPos pos;

    public BlockDataAccessor(BlockEntity entity, BlockPos pos) {
        this.entity = entity;
        this.pos = pos;
    }

    public static DataCommands.DataProvider provider(String argName) {
        return new DataCommands.DataProvider() {
            @Override
            public DataAccessor m_7018_(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
                BlockPos pos = BlockPosArgument.m_118242_(ctx, argName);
                BlockEntity be = ctx.getSource().m_81372_().m_7702_(pos);
                if (be == null) throw ERROR_NOT_A_BLOCK_ENTITY.create();
                return new BlockDataAccessor(be, pos);
            }

            @Override
            public ArgumentBuilder<CommandSourceStack, ?> m_7621_(ArgumentBuilder<CommandSourceStack, ?> builder,
                    Function<ArgumentBuilder<CommandSourceStack, ?>, ArgumentBuilder<CommandSourceStack, ?>> action) {
                return builder.then(Commands.m_82127_("block").then(action.apply(Commands.m_82129_(argName, BlockPosArgument.m_118239_()))));
            }
        };
    }

    @Override
    public void m_7603_(CompoundTag tag) {
        entity.m_142466_(tag);
        entity.m_6596_();
    }

    @Override
    public CompoundTag m_6184_() {
        return entity.m_187482_();
    }

    @Override
    public Component m_6934_() {
        return Component.m_237110_("commands.data.block.modified", pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public Component m_7624_(Tag tag) {
        return Component.m_237110_("commands.data.block.query", pos.getX(), pos.getY(), pos.getZ(), NbtUtils.m_178061_(tag));
    }

    @Override
    public Component m_6066_(NbtPathArgument.NbtPath path, double scale, int result) {
        return Component.m_237110_("commands.data.block.get", path.toString(), pos.getX(), pos.getY(), pos.getZ(), String.valueOf(scale), result);
    }
}
