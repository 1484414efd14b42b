package dev.kate.dphelper.fallingblock;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Registers the {@code /fallingblock} command for spawning FallingBlockEntity instances.
 * <p>
 * {@code /fallingblock <block> [<pos>] [<nbt>]} - spawns at the source's position (or
 * the given pos) with the given block state and optional extra NBT (e.g. Passengers).
 * <p>
 * {@code /fallingblock convert <blockPos> [<nbt>]} - converts the real block at the
 * given position into a falling entity with the same block state.
 */
public class FallingBlockCommand {

    /**
     * Two branches share one literal. Because nbt is nested under pos, NBT on a block-state spawn
     * needs an explicit position. The convert branch takes a block position and an optional NBT
     * tag.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext buildContext) {
        dispatcher.register(Commands.m_82127_("fallingblock")
                .requires(source -> source.m_6761_(2))
                // /fallingblock <block> [<pos>] [<nbt>]
                .then(Commands.m_82129_("block", BlockStateArgument.m_234650_(buildContext))
                        .executes(FallingBlockCommand::spawnAtSelf)
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                .executes(FallingBlockCommand::spawnAtPos)
                                .then(Commands.m_82129_("nbt", CompoundTagArgument.m_87657_())
                                        .executes(FallingBlockCommand::spawnWithNbt))))
                // /fallingblock convert <blockPos> [<nbt>]
                .then(Commands.m_82127_("convert")
                        .then(Commands.m_82129_("blockPos", BlockPosArgument.m_118239_())
                                .executes(FallingBlockCommand::convertBlock)
                                .then(Commands.m_82129_("nbt", CompoundTagArgument.m_87657_())
                                        .executes(FallingBlockCommand::convertBlockWithNbt)))));
    }

    // ── Spawn at source position ─────────────────────────────────────────

    private static int spawnAtSelf(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Spawns at the source's own position with no extra NBT. The empty tag still goes through
        // the same default-building path in spawn.
        Vec3 pos = ctx.getSource().m_81371_();
        BlockState state = BlockStateArgument.m_116123_(ctx, "block").m_114669_();
        return spawn(ctx.getSource(), state, pos, new CompoundTag());
    }

    // ── Spawn at explicit position ───────────────────────────────────────

    private static int spawnAtPos(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Vec3 pos = Vec3Argument.m_120844_(ctx, "pos");
        BlockState state = BlockStateArgument.m_116123_(ctx, "block").m_114669_();
        return spawn(ctx.getSource(), state, pos, new CompoundTag());
    }

    // ── Spawn with extra NBT ─────────────────────────────────────────────

    private static int spawnWithNbt(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Vec3 pos = Vec3Argument.m_120844_(ctx, "pos");
        BlockState state = BlockStateArgument.m_116123_(ctx, "block").m_114669_();
        CompoundTag nbt = CompoundTagArgument.m_87660_(ctx, "nbt");
        return spawn(ctx.getSource(), state, pos, nbt);
    }

    // ── Convert real block ───────────────────────────────────────────────

    private static int convertBlock(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        return convert(ctx, new CompoundTag());
    }

    private static int convertBlockWithNbt(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        return convert(ctx, CompoundTagArgument.m_87660_(ctx, "nbt"));
    }

    private static int convert(CommandContext<CommandSourceStack> ctx, CompoundTag extraNbt)
            throws CommandSyntaxException {
        // Reads the state before anything changes, so the spawned entity carries the block exactly
        // as it stood.
        ServerLevel level = ctx.getSource().m_81372_();
        BlockPos blockPos = BlockPosArgument.m_118242_(ctx, "blockPos");
        BlockState state = level.m_8055_(blockPos);
        // If this check is true, the command reports "No block at that position" and returns 0.
        // Nothing is removed and nothing is spawned.
        if (state.m_60795_()) {
            ctx.getSource().m_81352_(Component.m_237113_("No block at that position"));
            return 0;
        }
        // Remove the real block before spawning the falling entity.
        level.m_7731_(blockPos, Blocks.f_50016_.m_49966_(), 3);
        // The block is replaced before spawn runs. If spawn returns 0 because the entity could not
        // be created, the original block is not put back.
        Vec3 pos = Vec3.m_82512_(blockPos);
        return spawn(ctx.getSource(), state, pos, extraNbt);
    }

    // ── Core spawn logic ─────────────────────────────────────────────────

    private static int spawn(CommandSourceStack source, BlockState state, Vec3 pos, CompoundTag extraNbt) {
        // Spawns into the source's level, which for convert is the same level the block was read
        // from.
        ServerLevel level = source.m_81372_();
        FallingBlockEntity falling = EntityType.f_20450_.m_20615_(level);
        // Returns 0 with no feedback and nothing added when entity creation yields null.
        if (falling == null) return 0;

        // Position
        falling.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        // Build the full NBT for the entity
        CompoundTag entityNbt = new CompoundTag();

        // BlockState
        entityNbt.m_128365_("BlockState", NbtUtils.m_129202_(state));

        // Time
        entityNbt.m_128405_("Time", 1);

        // DropItem - prevent the block from dropping as an item
        entityNbt.m_128379_("DropItem", false);

        // Merge any extra NBT (Passengers, CustomName, etc.) AFTER defaults,
        // then re-apply BlockState so the user's nbt can't override it.
        entityNbt.m_128391_(extraNbt);
        entityNbt.m_128365_("BlockState", NbtUtils.m_129202_(state));

        // Load NBT onto the entity
        falling.m_20258_(entityNbt);

        // Loading leaves Passengers out, so each rider is made from its own tag at the same
        // position and mounted on the falling block
        ListTag passengers = entityNbt.m_128437_("Passengers", Tag.TAG_COMPOUND);
        for (int i = 0; i < passengers.size(); i++) {
            Entity rider = EntityType.m_20645_(passengers.m_128728_(i), level, e -> {
                e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                return e;
            });
            if (rider != null) rider.m_7998_(falling, true);
        }

        // Re-apply position after load (NBT load may overwrite Pos)
        falling.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        // Add to world, riders included
        level.m_47205_(falling);

        falling.f_19864_ = true;
        falling.f_19812_ = true;

        // The feedback is supplied lazily. Coordinates are printed to one decimal place, e.g. a
        // position of 10.25, 64, -3 prints as " at 10.3 64.0 -3.0".
        source.m_288197_(() -> Component.m_237113_("Spawned falling ")
                .m_7220_(state.m_60734_().m_49954_())
                .m_7220_(Component.m_237113_(String.format(" at %.1f %.1f %.1f",
                        pos.f_82479_, pos.f_82480_, pos.f_82481_))), true);
        // Each success counts as exactly one spawned entity. Every early exit returns 0.
        return 1;
    }
}
