// Stand-in for Minecraft 1.20.1 (the game cannot be had here): /data get, merge and modify … set from, built from the provider lists.
package net.minecraft.server.commands.data;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

public class DataCommands {

    private static final SimpleCommandExceptionType ERROR_MERGE_UNCHANGED =
            new SimpleCommandExceptionType(new LiteralMessage("Nothing changed. The data properties are already these values"));
    private static final SimpleCommandExceptionType ERROR_MULTIPLE_TAGS =
            new SimpleCommandExceptionType(new LiteralMessage("Only one NBT element is allowed"));
    private static final SimpleCommandExceptionType ERROR_GET_NON_EXISTENT =
            new SimpleCommandExceptionType(new LiteralMessage("Can't get value: the element is not a number"));

    /** Where data is written: entity, block and storage, in that order. */
    public static final List<DataProvider> f_139350_ = List.of(
            EntityDataAccessor.provider("target"), BlockDataAccessor.provider("targetPos"), StorageDataAccessor.provider("target"));
    /** Where `set from` reads: entity, block and storage, in that order. */
    public static final List<DataProvider> f_139351_ = List.of(
            EntityDataAccessor.provider("source"), BlockDataAccessor.provider("sourcePos"), StorageDataAccessor.provider("source"));

    public interface DataProvider {

        DataAccessor m_7018_(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException;

        ArgumentBuilder<CommandSourceStack, ?> m_7621_(ArgumentBuilder<CommandSourceStack, ?> builder,
                Function<ArgumentBuilder<CommandSourceStack, ?>, ArgumentBuilder<CommandSourceStack, ?>> action);
    }

    /** Builds /data from whatever the provider lists hold when it runs. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> data = Commands.m_82127_("data").requires(source -> source.m_6761_(2));
        for (DataProvider target : f_139350_) {
            data.then(target.m_7621_(Commands.m_82127_("get"), b -> b
                    .executes(ctx -> getData(ctx, target))
                    .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                            .executes(ctx -> getPath(ctx, target))
                            .then(Commands.m_82129_("scale", DoubleArgumentType.doubleArg())
                                    .executes(ctx -> getScaled(ctx, target))))));
            data.then(target.m_7621_(Commands.m_82127_("merge"), b -> b
                    .then(Commands.m_82129_("nbt", CompoundTagArgument.m_87657_())
                            .executes(ctx -> merge(ctx, target)))));
            LiteralArgumentBuilder<CommandSourceStack> from = Commands.m_82127_("from");
            for (DataProvider source : f_139351_) {
                source.m_7621_(from, b -> b
                        .executes(ctx -> setFrom(ctx, target, source, false))
                        .then(Commands.m_82129_("sourcePath", NbtPathArgument.m_99487_())
                                .executes(ctx -> setFrom(ctx, target, source, true))));
            }
            data.then(target.m_7621_(Commands.m_82127_("modify"), b -> b
                    .then(Commands.m_82129_("targetPath", NbtPathArgument.m_99487_())
                            .then(Commands.m_82127_("set").then(from)))));
        }
        dispatcher.register(data);
    }

    private static int getData(CommandContext<CommandSourceStack> ctx, DataProvider target) throws CommandSyntaxException {
        DataAccessor accessor = target.m_7018_(ctx);
        CompoundTag tag = accessor.m_6184_();
        ctx.getSource().m_288197_(() -> accessor.m_7624_(tag), false);
        return 1;
    }

    /** One element: a number gives its floor, a string its length, a list or compound its size. */
    private static int getPath(CommandContext<CommandSourceStack> ctx, DataProvider target) throws CommandSyntaxException {
        DataAccessor accessor = target.m_7018_(ctx);
        Tag tag = single(NbtPathArgument.m_99498_(ctx, "path").m_99638_(accessor.m_6184_()));
        int result;
        if (tag instanceof NumericTag number) {
            result = (int) Math.floor(number.m_7061_());
        } else if (tag instanceof CompoundTag compound) {
            result = compound.size();
        } else if (tag instanceof java.util.List<?> list) {
            result = list.size();
        } else {
            result = tag.getAsString().length();
        }
        ctx.getSource().m_288197_(() -> accessor.m_7624_(tag), false);
        return result;
    }

    private static int getScaled(CommandContext<CommandSourceStack> ctx, DataProvider target) throws CommandSyntaxException {
        DataAccessor accessor = target.m_7018_(ctx);
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        double scale = DoubleArgumentType.getDouble(ctx, "scale");
        if (!(single(path.m_99638_(accessor.m_6184_())) instanceof NumericTag number)) throw ERROR_GET_NON_EXISTENT.create();
        int result = (int) Math.floor(number.m_7061_() * scale);
        ctx.getSource().m_288197_(() -> accessor.m_6066_(path, scale, result), false);
        return result;
    }

    private static Tag single(List<Tag> tags) throws CommandSyntaxException {
        if (tags.size() != 1) throw ERROR_MULTIPLE_TAGS.create();
        return tags.get(0);
    }

    private static int merge(CommandContext<CommandSourceStack> ctx, DataProvider target) throws CommandSyntaxException {
        DataAccessor accessor = target.m_7018_(ctx);
        CompoundTag old = accessor.m_6184_();
        CompoundTag merged = old.m_6426_().m_128391_(CompoundTagArgument.m_87660_(ctx, "nbt"));
        if (merged.equals(old)) throw ERROR_MERGE_UNCHANGED.create();
        accessor.m_7603_(merged);
        ctx.getSource().m_288197_(accessor::m_6934_, true);
        return 1;
    }

    /** Sets the target path to the last element the source gives (its whole data when no path is given). */
    private static int setFrom(CommandContext<CommandSourceStack> ctx, DataProvider target, DataProvider source, boolean sourcePath)
            throws CommandSyntaxException {
        CompoundTag sourceData = source.m_7018_(ctx).m_6184_();
        List<Tag> values = sourcePath ? NbtPathArgument.m_99498_(ctx, "sourcePath").m_99638_(sourceData) : List.of(sourceData);
        DataAccessor accessor = target.m_7018_(ctx);
        CompoundTag data = accessor.m_6184_();
        int changed = NbtPathArgument.m_99498_(ctx, "targetPath").m_169535_(data, values.get(values.size() - 1).m_6426_());
        if (changed == 0) throw ERROR_MERGE_UNCHANGED.create();
        accessor.m_7603_(data);
        ctx.getSource().m_288197_(accessor::m_6934_, true);
        return changed;
    }
}
