/*
 * Moves numbers between NBT and score64 entries through the command tree that build() returns. A
 * get reads a numeric tag from an entity snapshot, a block entity or command storage and stores
 * it, optionally multiplied by a scale, into a holder's entry. A set writes an entry back into
 * NBT, either as a long or as a double divided by the objective's scale; op combines a read value
 * into an entry with an arithmetic operator; yaw and pitch store an entity's rotation. Executors
 * fetch their arguments by name from the CommandContext, so the names in the builders must match
 * the getters exactly. Every NBT read goes through resolveNbtTag and one of the two numeric
 * readers, and every executor returns an int from Score64Commands.clampToInt.
 */
package dev.kate.dphelper.score64;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.ScoreHolderArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * {@code nbt ...} — read/write NBT values to/from score64 entries.
 *
 * <pre>
 * nbt get       &lt;holder&gt; &lt;obj&gt; entity|block|storage &lt;target&gt; &lt;path&gt; [&lt;scale&gt;|scaled]
 * nbt set       entity|block|storage &lt;target&gt; &lt;path&gt; &lt;holder&gt; &lt;obj&gt; [as_scaled]
 * nbt op        &lt;holder&gt; &lt;obj&gt; &lt;operation&gt; entity|block|storage &lt;target&gt; &lt;path&gt;
 * nbt yaw|pitch &lt;holder&gt; &lt;obj&gt; entity &lt;entity&gt; [&lt;scale&gt;|scaled]
 * </pre>
 */
public class Score64NbtCommands {

    // ── Exceptions ──────────────────────────────────────────────────────────────
    private static final DynamicCommandExceptionType NBT_NOT_NUMERIC =
            new DynamicCommandExceptionType(t -> Component.m_237113_("NBT value is not numeric (found type: " + t + ")"));
    /**
     * Raised by resolveNbtTag in two cases: when path evaluation throws and when the path matches
     * nothing. Users therefore see one message for both.
     */
    private static final SimpleCommandExceptionType NBT_PATH_NOT_FOUND =
            new SimpleCommandExceptionType(Component.m_237113_("NBT path not found or returned no results"));
    /**
     * Thrown by every block executor when the source's level has nothing at the position. The
     * check runs before any NBT is read or written.
     */
    private static final SimpleCommandExceptionType NO_BLOCK_ENTITY =
            new SimpleCommandExceptionType(Component.m_237113_("No block entity at that position"));
    /**
     * Carries the requested objective name into the message and is raised only from
     * requireObjective.
     */
    private static final DynamicCommandExceptionType OBJECTIVE_NOT_FOUND =
            new DynamicCommandExceptionType(n -> Component.m_237113_("Unknown score64 objective: '" + n + "'"));
    /**
     * Raised only by getScore64Value, so set commands refuse to write when the holder has no entry
     * instead of writing a default. Op commands use getValueOrZero and never reach it.
     */
    private static final SimpleCommandExceptionType NO_VALUE =
            new SimpleCommandExceptionType(Component.m_237113_("Target has no score in that objective"));

    // ── Suggestion providers ────────────────────────────────────────────────────
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_OBJECTIVES = (ctx, builder) -> {
        // The manager is fetched on each suggestion request, so objectives created after the tree
        // was built still appear in completions.
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        return SharedSuggestionProvider.m_82970_(mgr.getObjectiveNames(), builder);
    };

    // ── Entry ───────────────────────────────────────────────────────────────────
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // Each subcommand subtree comes from its own builder method. Adding a target or mode means
        // editing one builder and its matching executors.
        return Commands.m_82127_("nbt")
                .then(buildNbtGet())
                .then(buildNbtSet())
                .then(buildNbtOp())
                .then(buildYaw())
                .then(buildPitch());
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  GET  —  nbt → scoreboard
    // ════════════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildNbtGet() {
        // Every target branch ends in a path node with three executors. No suffix stores the raw
        // long. A numeric scale, at least 1 because of longArg(1), multiplies by that factor. The
        // "scaled" literal uses the objective's own scale. Holder and objective come first because
        // storeNbtToScore64 reads them by these exact names.
        return Commands.m_82127_("get")
                .then(Commands.m_82129_("holder", ScoreHolderArgument.m_108217_())
                        .suggests(ScoreHolderArgument.f_108210_)
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                                .suggests(SUGGEST_OBJECTIVES)
                                // ---- entity target ----
                                .then(Commands.m_82127_("entity")
                                        .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                                .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                                                        .executes(Score64NbtCommands::nbtGetEntity)
                                                        .then(Commands.m_82129_("scale", LongArgumentType.longArg(1))
                                                                .executes(Score64NbtCommands::nbtGetEntityWithScale))
                                                        .then(Commands.m_82127_("scaled")
                                                                .executes(Score64NbtCommands::nbtGetEntityScaled)))))
                                // ---- block target ----
                                .then(Commands.m_82127_("block")
                                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                                                        .executes(Score64NbtCommands::nbtGetBlock)
                                                        .then(Commands.m_82129_("scale", LongArgumentType.longArg(1))
                                                                .executes(Score64NbtCommands::nbtGetBlockWithScale))
                                                        .then(Commands.m_82127_("scaled")
                                                                .executes(Score64NbtCommands::nbtGetBlockScaled)))))
                                // ---- storage target ----
                                .then(Commands.m_82127_("storage")
                                        .then(Commands.m_82129_("id", ResourceLocationArgument.m_106984_())
                                                .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                                                        .executes(Score64NbtCommands::nbtGetStorage)
                                                        .then(Commands.m_82129_("scale", LongArgumentType.longArg(1))
                                                                .executes(Score64NbtCommands::nbtGetStorageWithScale))
                                                        .then(Commands.m_82127_("scaled")
                                                                .executes(Score64NbtCommands::nbtGetStorageScaled)))))));
    }

    // ── get from entity ─────────────────────────────────────────────────────────

    private static int nbtGetEntity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        // Reads from the CompoundTag that m_20240_ returns when given a new empty tag. The get
        // path never passes it back to the entity.
        CompoundTag nbt = entity.m_20240_(new CompoundTag());
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        // Unscaled read, so the long produced by the tag's m_7046_ is stored unchanged.
        long nbtVal = readNumericFromNbt(nbt, path);
        return storeNbtToScore64(ctx, nbtVal);
    }

    /**
     * Works like nbtGetEntity but multiplies by the user's scale argument. For example, a double
     * tag of 0.25 with scale 100 stores 25.
     */
    private static int nbtGetEntityWithScale(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        long scale = LongArgumentType.getLong(ctx, "scale");
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        CompoundTag nbt = entity.m_20240_(new CompoundTag());
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        long nbtVal = readNumericFromNbtScaled(nbt, path, scale);
        return storeNbtToScore64(ctx, nbtVal);
    }

    /**
     * The objective is resolved before the entity is read, so an unknown objective fails with
     * OBJECTIVE_NOT_FOUND instead of failing later. Its getScale supplies the multiplier, and
     * storeNbtToScore64 looks the objective up again.
     */
    private static int nbtGetEntityScaled(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        CompoundTag nbt = entity.m_20240_(new CompoundTag());
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        long nbtVal = readNumericFromNbtScaled(nbt, path, obj.getScale());
        return storeNbtToScore64(ctx, nbtVal);
    }

    // ── get from block ──────────────────────────────────────────────────────────

    private static int nbtGetBlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
        // Uses the level of the command source, so the position is looked up in the dimension the
        // command runs in.
        ServerLevel level = ctx.getSource().m_81372_();
        BlockEntity be = level.m_7702_(pos);
        // A position without a block entity fails here, before the path is even resolved.
        if (be == null) throw NO_BLOCK_ENTITY.create();
        // Reads the compound produced by m_187482_. The get path never loads it back into the
        // block entity.
        CompoundTag nbt = be.m_187482_();
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        // Same unscaled read as the entity variant, so a fractional tag keeps only what m_7046_
        // returns.
        long nbtVal = readNumericFromNbt(nbt, path);
        return storeNbtToScore64(ctx, nbtVal);
    }

    /**
     * Block variant of the explicit-scale get. For example, an int tag of 7 with scale 10 stores
     * 70.
     */
    private static int nbtGetBlockWithScale(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        long scale = LongArgumentType.getLong(ctx, "scale");
        BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
        ServerLevel level = ctx.getSource().m_81372_();
        BlockEntity be = level.m_7702_(pos);
        if (be == null) throw NO_BLOCK_ENTITY.create();
        CompoundTag nbt = be.m_187482_();
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        long nbtVal = readNumericFromNbtScaled(nbt, path, scale);
        return storeNbtToScore64(ctx, nbtVal);
    }

    /**
     * Checks the objective first, as the other "scaled" executors do, then applies its getScale to
     * the block's tag.
     */
    private static int nbtGetBlockScaled(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
        ServerLevel level = ctx.getSource().m_81372_();
        BlockEntity be = level.m_7702_(pos);
        if (be == null) throw NO_BLOCK_ENTITY.create();
        CompoundTag nbt = be.m_187482_();
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        long nbtVal = readNumericFromNbtScaled(nbt, path, obj.getScale());
        return storeNbtToScore64(ctx, nbtVal);
    }

    // ── get from storage ────────────────────────────────────────────────────────

    private static int nbtGetStorage(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "id");
        // Fetches the compound for this id through the server's m_129897_() holder using m_78044_.
        // The get path only reads it.
        CompoundTag nbt = ctx.getSource().m_81377_().m_129897_().m_78044_(id);
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        long nbtVal = readNumericFromNbt(nbt, path);
        return storeNbtToScore64(ctx, nbtVal);
    }

    /**
     * Storage variant of the explicit-scale get, multiplying the first path match by the user's
     * scale.
     */
    private static int nbtGetStorageWithScale(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        long scale = LongArgumentType.getLong(ctx, "scale");
        ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "id");
        CompoundTag nbt = ctx.getSource().m_81377_().m_129897_().m_78044_(id);
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        long nbtVal = readNumericFromNbtScaled(nbt, path, scale);
        return storeNbtToScore64(ctx, nbtVal);
    }

    /**
     * Storage variant of the "scaled" get, taking the multiplier from the objective.
     */
    private static int nbtGetStorageScaled(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "id");
        CompoundTag nbt = ctx.getSource().m_81377_().m_129897_().m_78044_(id);
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        long nbtVal = readNumericFromNbtScaled(nbt, path, obj.getScale());
        return storeNbtToScore64(ctx, nbtVal);
    }

    // ── shared GET helper ───────────────────────────────────────────────────────

    /**
     * Resolves the holder + objective from ctx and writes {@code nbtVal} to the
     * score64 entry, sends a success message, and returns the value clamped to int.
     */
    private static int storeNbtToScore64(CommandContext<CommandSourceStack> ctx, long nbtVal)
            throws CommandSyntaxException {
        String holder  = ScoreHolderArgument.m_108223_(ctx, "holder");
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        // setValue replaces the entry whatever it held before. Rotation commands also end here,
        // which is why the message says "NBT value" even for yaw and pitch.
        mgr.setValue(objName, holder, nbtVal);
        // The message is passed as a supplier with the flag true. displayValue formats the stored
        // long according to the objective.
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Stored NBT value " + nbtVal + " into " + holder
                        + " " + obj.displayValue(nbtVal)),
                true);
        // Returns the stored long through clampToInt, so the command's int result matches nbtVal
        // whenever nbtVal fits in an int.
        return Score64Commands.clampToInt(nbtVal);
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  SET  —  scoreboard → nbt
    // ════════════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildNbtSet() {
        // Unlike get, the target and path come before holder and objective. The plain executor
        // writes a TAG_Long holding the raw entry. "as_scaled" writes a TAG_Double holding the
        // entry divided by the objective's scale.
        return Commands.m_82127_("set")
                // ---- set to entity ----
                .then(Commands.m_82127_("entity")
                        .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                                        .then(Commands.m_82129_("holder", ScoreHolderArgument.m_108217_())
                                                .suggests(ScoreHolderArgument.f_108210_)
                                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                                        .suggests(SUGGEST_OBJECTIVES)
                                                        .executes(Score64NbtCommands::nbtSetEntity)
                                                        .then(Commands.m_82127_("as_scaled")
                                                                .executes(Score64NbtCommands::nbtSetEntityScaled)))))))
                // ---- set to block ----
                .then(Commands.m_82127_("block")
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                                        .then(Commands.m_82129_("holder", ScoreHolderArgument.m_108217_())
                                                .suggests(ScoreHolderArgument.f_108210_)
                                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                                        .suggests(SUGGEST_OBJECTIVES)
                                                        .executes(Score64NbtCommands::nbtSetBlock)
                                                        .then(Commands.m_82127_("as_scaled")
                                                                .executes(Score64NbtCommands::nbtSetBlockScaled)))))))
                // ---- set to storage ----
                .then(Commands.m_82127_("storage")
                        .then(Commands.m_82129_("id", ResourceLocationArgument.m_106984_())
                                .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                                        .then(Commands.m_82129_("holder", ScoreHolderArgument.m_108217_())
                                                .suggests(ScoreHolderArgument.f_108210_)
                                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                                        .suggests(SUGGEST_OBJECTIVES)
                                                        .executes(Score64NbtCommands::nbtSetStorage)
                                                        .then(Commands.m_82127_("as_scaled")
                                                                .executes(Score64NbtCommands::nbtSetStorageScaled)))))));
    }

    // ── set helpers ─────────────────────────────────────────────────────────────

    /**
     * Normal set: writes the raw score64 value as {@code TAG_Long}.
     */
    private static int nbtSetEntity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The score is read first, so a missing objective or entry throws before the entity
        // snapshot is taken or changed.
        long raw = getScore64Value(ctx);
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        CompoundTag nbt = entity.m_20240_(new CompoundTag());
        // m_169535_ puts the new LongTag at the path inside the snapshot, not inside the entity
        // itself.
        path.m_169535_(nbt, LongTag.m_128882_(raw));
        // The edited snapshot is handed back through m_20258_. Without this call only the detached
        // compound would hold the new value.
        entity.m_20258_(nbt);
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Written " + raw + " (TAG_Long) to entity NBT"), true);
        // Returns the raw entry, independent of what the path write did.
        return Score64Commands.clampToInt(raw);
    }

    /**
     * Scaled set: divides the raw score64 value by the objective's scale and
     * writes the result as {@code TAG_Double}.
     */
    private static int nbtSetEntityScaled(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        long raw = getScore64Value(ctx);
        // The cast to double before dividing keeps the fraction that long division would drop. For
        // example, raw 1500 with scale 1000 gives 1.5, and raw -7 with scale 2 gives -3.5.
        double scaledValue = (double) raw / obj.getScale();
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        CompoundTag nbt = entity.m_20240_(new CompoundTag());
        // A double tag is written even where the path previously held an int or long.
        path.m_169535_(nbt, DoubleTag.m_128500_(scaledValue));
        entity.m_20258_(nbt);
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Written " + scaledValue + " (TAG_Double, scale=" + obj.getScale() + ") to entity NBT"), true);
        // The result is the unscaled entry, so writing 1.5 from raw 1500 still returns 1500.
        return Score64Commands.clampToInt(raw);
    }

    private static int nbtSetBlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The score is read before the block lookup, so a missing entry is reported even when
        // there is no block entity at the position.
        long raw = getScore64Value(ctx);
        BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        ServerLevel level = ctx.getSource().m_81372_();
        BlockEntity be = level.m_7702_(pos);
        if (be == null) throw NO_BLOCK_ENTITY.create();
        CompoundTag nbt = be.m_187482_();
        // Edits the detached compound from m_187482_. The block entity only sees the change
        // through the next two calls.
        path.m_169535_(nbt, LongTag.m_128882_(raw));
        // Loads the edited compound back with m_142466_, then calls m_6596_, in that order, after
        // the path write.
        be.m_142466_(nbt);
        be.m_6596_();
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Written " + raw + " (TAG_Long) to block entity NBT"), true);
        return Score64Commands.clampToInt(raw);
    }

    /**
     * Same flow as nbtSetBlock, but the value is the entry divided by the objective's scale and is
     * written as a double tag.
     */
    private static int nbtSetBlockScaled(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        long raw = getScore64Value(ctx);
        // Example: raw 250 with scale 100 writes 2.5 into the block entity.
        double scaledValue = (double) raw / obj.getScale();
        BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        ServerLevel level = ctx.getSource().m_81372_();
        BlockEntity be = level.m_7702_(pos);
        if (be == null) throw NO_BLOCK_ENTITY.create();
        CompoundTag nbt = be.m_187482_();
        path.m_169535_(nbt, DoubleTag.m_128500_(scaledValue));
        be.m_142466_(nbt);
        be.m_6596_();
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Written " + scaledValue + " (TAG_Double, scale=" + obj.getScale() + ") to block entity NBT"), true);
        return Score64Commands.clampToInt(raw);
    }

    private static int nbtSetStorage(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Reading the score first means storage is not fetched or rewritten when the holder has no
        // entry.
        long raw = getScore64Value(ctx);
        ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "id");
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        CompoundTag nbt = ctx.getSource().m_81377_().m_129897_().m_78044_(id);
        path.m_169535_(nbt, LongTag.m_128882_(raw));
        // Storage changes take effect only when the edited compound is stored back under the same
        // id with m_78046_.
        ctx.getSource().m_81377_().m_129897_().m_78046_(id, nbt);
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Written " + raw + " (TAG_Long) to storage " + id), true);
        return Score64Commands.clampToInt(raw);
    }

    /**
     * Storage counterpart of the scaled set: it writes entry divided by scale as a double, then
     * stores the compound back under the id.
     */
    private static int nbtSetStorageScaled(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        long raw = getScore64Value(ctx);
        double scaledValue = (double) raw / obj.getScale();
        ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "id");
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        CompoundTag nbt = ctx.getSource().m_81377_().m_129897_().m_78044_(id);
        path.m_169535_(nbt, DoubleTag.m_128500_(scaledValue));
        ctx.getSource().m_81377_().m_129897_().m_78046_(id, nbt);
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Written " + scaledValue + " (TAG_Double, scale=" + obj.getScale() + ") to storage " + id), true);
        return Score64Commands.clampToInt(raw);
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  OP  —  nbt value applied to score64 entry
    // ════════════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildNbtOp() {
        // The operation argument is parsed by Score64Commands.OPERATOR and suggests the six
        // operators that applyOp handles. None of the targets offers a scale, so the operand is
        // always the unscaled NBT long.
        return Commands.m_82127_("op")
                .then(Commands.m_82129_("holder", ScoreHolderArgument.m_108217_())
                        .suggests(ScoreHolderArgument.f_108210_)
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                                .suggests(SUGGEST_OBJECTIVES)
                                .then(Commands.m_82129_("operation", Score64Commands.OPERATOR)
                                        .suggests((ctx, builder) ->
                                                SharedSuggestionProvider.m_82967_(
                                                        new String[]{"=", "+=", "-=", "*=", "/=", "%="}, builder))
                                        // ---- target: entity ----
                                        .then(Commands.m_82127_("entity")
                                                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                                        .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                                                                .executes(Score64NbtCommands::nbtOpEntity))))
                                        // ---- target: block ----
                                        .then(Commands.m_82127_("block")
                                                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                        .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                                                                .executes(Score64NbtCommands::nbtOpBlock))))
                                        // ---- target: storage ----
                                        .then(Commands.m_82127_("storage")
                                                .then(Commands.m_82129_("id", ResourceLocationArgument.m_106984_())
                                                        .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                                                                .executes(Score64NbtCommands::nbtOpStorage)))))));
    }

    // ── OP helpers ──────────────────────────────────────────────────────────────

    private static int nbtOpEntity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        CompoundTag nbt = entity.m_20240_(new CompoundTag());
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        // Unscaled read, so a float tag of 2.9 contributes only what m_7046_ returns for it.
        long nbtVal = readNumericFromNbt(nbt, path);
        return performNbtOp(ctx, nbtVal);
    }

    private static int nbtOpBlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
        ServerLevel level = ctx.getSource().m_81372_();
        BlockEntity be = level.m_7702_(pos);
        // A missing block entity aborts the op before the score is touched.
        if (be == null) throw NO_BLOCK_ENTITY.create();
        CompoundTag nbt = be.m_187482_();
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        long nbtVal = readNumericFromNbt(nbt, path);
        return performNbtOp(ctx, nbtVal);
    }

    private static int nbtOpStorage(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "id");
        CompoundTag nbt = ctx.getSource().m_81377_().m_129897_().m_78044_(id);
        NbtPathArgument.NbtPath path = NbtPathArgument.m_99498_(ctx, "path");
        // Storage operand, read without scaling.
        long nbtVal = readNumericFromNbt(nbt, path);
        return performNbtOp(ctx, nbtVal);
    }

    private static int performNbtOp(CommandContext<CommandSourceStack> ctx, long nbtVal) throws CommandSyntaxException {
        String holder  = ScoreHolderArgument.m_108223_(ctx, "holder");
        String objName = StringArgumentType.getString(ctx, "objective");
        // The operator text goes straight to applyOp, which returns the current value unchanged
        // for text it does not recognise.
        String op      = StringArgumentType.getString(ctx, "operation");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);

        // A missing entry counts as zero, so "+=" on a new holder stores the NBT value itself.
        long current = mgr.getValueOrZero(objName, holder);
        // Example: current 10 with "-=" and an NBT value of 3 gives 7. "/=" with an NBT value of 0
        // leaves 10.
        long result  = applyOp(current, op, nbtVal);
        mgr.setValue(objName, holder, result);
        // The message shows the raw operand beside the formatted result.
        ctx.getSource().m_288197_(
                () -> Component.m_237113_(holder + " " + objName + " " + op + " " + nbtVal
                        + " → " + obj.displayValue(result)),
                true);
        // Returns the new entry through clampToInt.
        return Score64Commands.clampToInt(result);
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  YAW / PITCH  —  entity rotation → score64
    // ════════════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildYaw() {
        // Only an entity target exists here. No suffix passes scale 0 to getRotation, a numeric
        // scale must be at least 1, and "scaled" uses the objective's scale.
        return Commands.m_82127_("yaw")
                .then(Commands.m_82129_("holder", ScoreHolderArgument.m_108217_())
                        .suggests(ScoreHolderArgument.f_108210_)
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                                .suggests(SUGGEST_OBJECTIVES)
                                .then(Commands.m_82127_("entity")
                                        .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                                .executes(ctx -> getRotation(ctx, true, 0))
                                                .then(Commands.m_82129_("scale", LongArgumentType.longArg(1))
                                                        .executes(ctx -> getRotationWithScale(ctx, true)))
                                                .then(Commands.m_82127_("scaled")
                                                        .executes(ctx -> getRotationScaled(ctx, true)))))));
    }

    /**
     * Mirrors buildYaw but passes false for isYaw, so getRotation reads pitch instead of yaw.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildPitch() {
        return Commands.m_82127_("pitch")
                .then(Commands.m_82129_("holder", ScoreHolderArgument.m_108217_())
                        .suggests(ScoreHolderArgument.f_108210_)
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                                .suggests(SUGGEST_OBJECTIVES)
                                .then(Commands.m_82127_("entity")
                                        .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                                .executes(ctx -> getRotation(ctx, false, 0))
                                                .then(Commands.m_82129_("scale", LongArgumentType.longArg(1))
                                                        .executes(ctx -> getRotationWithScale(ctx, false)))
                                                .then(Commands.m_82127_("scaled")
                                                        .executes(ctx -> getRotationScaled(ctx, false)))))));
    }

    // ── rotation helpers ────────────────────────────────────────────────────────

    private static int getRotation(CommandContext<CommandSourceStack> ctx, boolean isYaw, long scale)
            throws CommandSyntaxException {
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        // isYaw selects m_146908_. Otherwise the value comes from m_146909_.
        float value = isYaw ? entity.m_146908_() : entity.m_146909_();
        long raw;
        // Scales 0 and 1 both take the plain path. The no-suffix executors pass 0, and a user
        // scale of 1 would give the same result anyway.
        if (scale <= 1) {
            // The cast truncates toward zero. For example, -45.5 becomes -45 and 89.9 becomes 89.
            raw = (long) value;
        } else {
            // Multiplies as a double before truncating so the fraction survives. For example,
            // 12.25 with scale 100 gives 1225. Java's cast saturates products outside the long
            // range at Long.MIN_VALUE or Long.MAX_VALUE.
            raw = (long) ((double) value * scale);
        }
        // Stores through the same helper as the NBT gets, so it uses the same holder and objective
        // lookup and the same result clamping.
        return storeNbtToScore64(ctx, raw);
    }

    private static int getRotationWithScale(CommandContext<CommandSourceStack> ctx, boolean isYaw)
            throws CommandSyntaxException {
        // longArg(1) guarantees the scale is at least 1 before getRotation runs.
        long scale = LongArgumentType.getLong(ctx, "scale");
        return getRotation(ctx, isYaw, scale);
    }

    private static int getRotationScaled(CommandContext<CommandSourceStack> ctx, boolean isYaw)
            throws CommandSyntaxException {
        // Checks the objective here because getRotation needs its scale before storeNbtToScore64
        // looks it up again.
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        return getRotation(ctx, isYaw, obj.getScale());
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  NBT extraction helpers
    // ════════════════════════════════════════════════════════════════════════════

    /**
     * Extracts a numeric value from {@code nbt} using {@code path} and returns it
     * as a non-scaled long. Throws if the value is not numeric or the path
     * matches nothing.
     */
    static long readNumericFromNbt(CompoundTag nbt, NbtPathArgument.NbtPath path)
            throws CommandSyntaxException {
        // Every read shares resolveNbtTag, so only the first path match is ever used.
        Tag tag = resolveNbtTag(nbt, path);
        // Any NumericTag subtype is accepted, and no scaling is applied.
        if (tag instanceof NumericTag numericTag) {
            return numericTag.m_7046_();
        }
        // A match that is not numeric, such as a string, list or compound, is reported by its tag
        // type id byte.
        throw NBT_NOT_NUMERIC.create("id=" + tag.m_7060_());
    }

    /**
     * Extracts a numeric value from {@code nbt} using {@code path} and multiplies
     * it by {@code scale} to produce a scaled long. Float and double values are
     * multiplied as double before truncation; integer types are multiplied as long.
     */
    static long readNumericFromNbtScaled(CompoundTag nbt, NbtPathArgument.NbtPath path, long scale)
            throws CommandSyntaxException {
        // Same first-match resolution as readNumericFromNbt. Scaling only affects how the matched
        // number is multiplied.
        Tag tag = resolveNbtTag(nbt, path);
        if (tag instanceof NumericTag numericTag) {
            // The type byte separates fractional tags from integer ones before multiplying.
            byte tagType = tag.m_7060_();
            // Float and double tags: call m_7061_() to get the full double representation;
            // otherwise multiply the long value directly.
            if (tagType == Tag.TAG_FLOAT || tagType == Tag.TAG_DOUBLE) {
                double dval = numericTag.m_7061_();
                // Example: a float of 2.75 with scale 1000 gives 2750. The cast truncates toward
                // zero, NaN becomes 0, and products outside the long range saturate at the long
                // limits.
                return (long) (dval * scale);
            }
            // Integer tags multiply in long arithmetic. For example, 5 with scale 1000 gives 5000.
            // Products past the long range wrap, as Java long multiplication does.
            return numericTag.m_7046_() * scale;
        }
        // Non-numeric matches fail the same way as in the unscaled reader.
        throw NBT_NOT_NUMERIC.create("id=" + tag.m_7060_());
    }

    /**
     * Resolves the first tag at {@code path} inside {@code nbt}.
     */
    private static Tag resolveNbtTag(CompoundTag nbt, NbtPathArgument.NbtPath path)
            throws CommandSyntaxException {
        List<Tag> tags;
        try {
            // m_99638_ returns every match of the path in the compound.
            tags = path.m_99638_(nbt);
        } catch (CommandSyntaxException e) {
            // The original exception from path evaluation is replaced, so its specific message is
            // not shown to the user.
            throw NBT_PATH_NOT_FOUND.create();
        }
        if (tags.isEmpty()) {
            throw NBT_PATH_NOT_FOUND.create();
        }
        // When the path matches several tags, such as every element of a list, only the first in
        // the returned order is used.
        return tags.get(0);
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  Shared helpers
    // ════════════════════════════════════════════════════════════════════════════

    private static long getScore64Value(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String holder  = ScoreHolderArgument.m_108223_(ctx, "holder");
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        // The objective is checked before the value, so an unknown objective reports
        // OBJECTIVE_NOT_FOUND rather than NO_VALUE.
        requireObjective(mgr, objName);
        // getValue gives a boxed Long, and null means the holder has no entry, unlike the
        // getValueOrZero used by op.
        Long val = mgr.getValue(objName, holder);
        if (val == null) throw NO_VALUE.create();
        // The value is unboxed only after the null check, so this return cannot throw.
        return val;
    }

    /**
     * "=" replaces the value, and the other arithmetic operators wrap on long overflow. Division
     * truncates toward zero and the remainder takes the dividend's sign: -7 "/=" 2 gives -3, and
     * -7 "%=" 2 gives -1. Division or modulo by zero returns current unchanged, and so does any
     * unrecognised operator.
     */
    static long applyOp(long current, String op, long operand) {
        return switch (op) {
            case "="  -> operand;
            case "+=" -> current + operand;
            case "-=" -> current - operand;
            case "*=" -> current * operand;
            // The zero check avoids ArithmeticException. Long.MIN_VALUE divided by -1 yields
            // Long.MIN_VALUE without an exception.
            case "/=" -> operand == 0 ? current : current / operand;
            case "%=" -> operand == 0 ? current : current % operand;
            default   -> current;
        };
    }

    private static Score64Objective requireObjective(Score64Manager mgr, String name)
            throws CommandSyntaxException {
        // A null from getObjective means the name is unknown. Every executor that needs the
        // objective or its scale passes through here.
        Score64Objective obj = mgr.getObjective(name);
        if (obj == null) throw OBJECTIVE_NOT_FOUND.create(name);
        return obj;
    }
}
