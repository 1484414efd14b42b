/*
 * Builds the /score64 command tree on a Brigadier dispatcher and turns each command's parsed
 * arguments into calls on the Score64Manager fetched for the source's server. Most executors
 * follow the same order: read the arguments from the context, get the manager, check the named
 * objective with requireObjective, then read or change raw long values and send a message built
 * with the objective's displayValue. Typed values go through DecimalParser against the objective's
 * scale. The sync commands copy raw longs into vanilla scoreboard objectives through clampToInt.
 * The nbt, math and execute parts come from sibling classes and are attached in register.
 */
package dev.kate.dphelper.score64;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ScoreHolderArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/**
 * Registers all {@code /score64} commands.
 *
 * <h3>Command tree</h3>
 * <pre>
 * /score64
 *   ├── objectives
 *   │   ├── add &lt;name&gt; [scale]
 *   │   ├── list
 *   │   └── remove &lt;name&gt;
 *   ├── players
 *   │   ├── set      &lt;targets&gt; &lt;objective&gt; &lt;value&gt;
 *   │   ├── add      &lt;targets&gt; &lt;objective&gt; &lt;value&gt;
 *   │   ├── remove   &lt;targets&gt; &lt;objective&gt; &lt;value&gt;
 *   │   ├── get      &lt;target&gt; &lt;objective&gt;
 *   │   ├── reset    &lt;targets&gt; &lt;objective&gt;
 *   │   ├── reset    &lt;targets&gt;                         (all objectives)
 *   │   └── operation &lt;target&gt; &lt;targetObjective&gt; &lt;op&gt; &lt;source&gt; &lt;sourceObjective&gt;
 *   ├── sync
 *   │   └── &lt;obj64&gt; &lt;obj32&gt; &lt;target&gt;           (single holder)
 *   ├── syncall &lt;obj64&gt; &lt;obj32&gt;                     (all holders)
 *   ├── store &lt;target&gt; &lt;objective&gt; run &lt;command&gt;
 *   ├── nbt (sub-tree)
 *   └── math (sub-tree)
 * </pre>
 *
 * <p>Values for {@code score64 players set/add/remove} are strings parsed with
 * {@link DecimalParser} against the objective's scale.
 */
public class Score64Commands {

    /**
     * Thrown by objectivesAdd when the manager's addObjective returns false; the message does not
     * include the rejected name.
     */
    private static final SimpleCommandExceptionType OBJECTIVE_ALREADY_EXISTS =
            new SimpleCommandExceptionType(Component.m_237113_("Objective already exists"));

    /**
     * Dynamic so the unknown name is echoed back; for example "coins" gives "Unknown score64
     * objective: 'coins'". Created by requireObjective and objectivesRemove.
     */
    private static final DynamicCommandExceptionType OBJECTIVE_NOT_FOUND =
            new DynamicCommandExceptionType(name ->
                    Component.m_237113_("Unknown score64 objective: '" + name + "'"));

    /**
     * Thrown when getValue returns null for the holder, by playersGet and syncSingle; syncAll
     * reads with getValueOrZero and so never raises it.
     */
    private static final SimpleCommandExceptionType NO_VALUE =
            new SimpleCommandExceptionType(Component.m_237113_("Target has no score in that objective"));

    /**
     * Backs the guard inside objectivesAdd; input typed at the scale node is already held to a
     * minimum of 1 by longArg(1), and the no-scale path passes 1.
     */
    private static final SimpleCommandExceptionType INVALID_SCALE =
            new SimpleCommandExceptionType(Component.m_237113_("Scale must be >= 1"));

    /**
     * Both sync commands throw this before reading any score64 value when the vanilla scoreboard
     * has no objective with the given name.
     */
    private static final SimpleCommandExceptionType VANILLA_OBJECTIVE_NOT_FOUND =
            new SimpleCommandExceptionType(Component.m_237113_("Vanilla scoreboard objective not found"));

    /**
     * An operator read up to the next space, so symbols such as += or >< can be typed unquoted as
     * they are suggested; a quoted operator is read as a quoted string.
     */
    static final ArgumentType<String> OPERATOR = reader -> {
        // A leading quote hands reading to Brigadier's quoted-string reader, so a quoted "+="
        // yields += without the quote marks.
        if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) return reader.readQuotedString();
        // The start position is kept so the unquoted token can be cut out of the input once the
        // cursor has moved.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        // Returns the text from start up to the first space or the end of input, with no check on
        // its content; a word such as foo parses here and is rejected later by the switch in
        // playersOperation.
        return reader.getString().substring(start, reader.getCursor());
    };

    /**
     * Names are fetched from the manager each time suggestions are asked for, so objectives added
     * later show up without registering the tree again.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_OBJECTIVES = (ctx, builder) -> {
        // The manager is looked up through the server of the command source, the same way every
        // executor here reaches it.
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        return SharedSuggestionProvider.m_82970_(mgr.getObjectiveNames(), builder);
    };

    /**
     * Attaches each subtree to a single root literal, registers it, and then lets
     * Score64ExecuteIntegration add its own nodes to the same dispatcher.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A requires predicate on the root applies to every node beneath it, so this one check
        // gates all /score64 subcommands.
        var root = Commands.m_82127_("score64")
                .requires(src -> src.m_6761_(2));

        root.then(buildObjectivesNode());
        root.then(buildPlayersNode());
        root.then(buildSyncNode());
        root.then(buildSyncAllNode());
        // The dispatcher is passed down because executeStore must parse and run the command text
        // it receives.
        root.then(buildStoreNode(dispatcher));
        root.then(Score64NbtCommands.build());
        root.then(Score64MathCommands.build());

        dispatcher.register(root);
        Score64ExecuteIntegration.register(dispatcher);
    }

    // =========================================================================
    // /score64 objectives
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildObjectivesNode() {
        // add has two executes: without a scale it passes 1, and with one the value comes from the
        // longArg(1) node. Names are single words. Only remove suggests existing objectives, since
        // add takes a new name.
        return Commands.m_82127_("objectives")

                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> objectivesAdd(ctx, 1L))
                                .then(Commands.m_82129_("scale", LongArgumentType.longArg(1))
                                        .executes(ctx -> objectivesAdd(ctx,
                                                LongArgumentType.getLong(ctx, "scale"))))))

                .then(Commands.m_82127_("list")
                        .executes(Score64Commands::objectivesList))

                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(SUGGEST_OBJECTIVES)
                                .executes(Score64Commands::objectivesRemove)));
    }

    private static int objectivesAdd(CommandContext<CommandSourceStack> ctx, long scale)
            throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        // Rejects a scale below 1 before the manager is touched.
        if (scale < 1) throw INVALID_SCALE.create();
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        // A false result from addObjective is taken as the name already existing and fails the
        // command with OBJECTIVE_ALREADY_EXISTS.
        if (!mgr.addObjective(name, scale)) throw OBJECTIVE_ALREADY_EXISTS.create();
        // The message is passed as a supplier; with name gold and scale 100 it reads "Created
        // score64 objective 'gold' with scale 100".
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Created score64 objective '" + name + "' with scale " + scale),
                true);
        // A successful creation always yields 1 as the command result.
        return 1;
    }

    private static int objectivesList(CommandContext<CommandSourceStack> ctx) {
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Collection<Score64Objective> objs = mgr.listObjectives();
        // An empty collection gets its own message and a result of 0, so the result always equals
        // the number of objectives listed.
        if (objs.isEmpty()) {
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_("No score64 objectives defined"), false);
            return 0;
        }
        // One header line, then one line per objective; with three objectives that is four
        // messages and a result of 3.
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("score64 objectives (" + objs.size() + "):"), false);
        for (Score64Objective obj : objs) {
            // Each line shows the name and the scale stored on that objective.
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_(" - " + obj.getName() + " (scale: " + obj.getScale() + ")"),
                    false);
        }
        // The result is the objective count, which lets callers such as execute store pick it up.
        return objs.size();
    }

    private static int objectivesRemove(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        // A false result from removeObjective is taken as an unknown name, and that name is echoed
        // in the error.
        if (!mgr.removeObjective(name)) throw OBJECTIVE_NOT_FOUND.create(name);
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Removed score64 objective '" + name + "'"), true);
        // A successful removal yields 1.
        return 1;
    }

    // =========================================================================
    // /score64 players
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildPlayersNode() {
        // set, add, remove and reset take several holders through the targets argument, while get
        // and operation use the single-holder factory read back as one String. Values use
        // StringArgumentType.string, so quoted text is accepted as well. reset executes at the
        // targets node for all objectives and one level deeper for a single objective. The
        // operation node uses OPERATOR, and its suggestion list matches the switch in
        // playersOperation.
        return Commands.m_82127_("players")

                // players set <targets> <objective> <value>  (string value)
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("targets", ScoreHolderArgument.m_108239_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .then(Commands.m_82129_("value", StringArgumentType.string())
                                                .executes(Score64Commands::playersSet)))))

                // players add <targets> <objective> <value>  (string value)
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("targets", ScoreHolderArgument.m_108239_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .then(Commands.m_82129_("value", StringArgumentType.string())
                                                .executes(Score64Commands::playersAdd)))))

                // players remove <targets> <objective> <value>  (string value)
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("targets", ScoreHolderArgument.m_108239_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .then(Commands.m_82129_("value", StringArgumentType.string())
                                                .executes(Score64Commands::playersRemove)))))

                // players get <target> <objective>
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .executes(Score64Commands::playersGet))))

                // players reset <targets> <objective>
                // players reset <targets>
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82129_("targets", ScoreHolderArgument.m_108239_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .executes(Score64Commands::playersResetAll)
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .executes(Score64Commands::playersReset))))

                // players operation <target> <targetObjective> <op> <source> <sourceObjective>
                .then(Commands.m_82127_("operation")
                        .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .then(Commands.m_82129_("targetObjective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .then(Commands.m_82129_("operation", OPERATOR)
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(
                                                        new String[]{"=", "+=", "-=", "*=", "/=", "%=",
                                                                "<", ">", "><", "min", "max"}, b))
                                                .then(Commands.m_82129_("source", ScoreHolderArgument.m_108217_())
                                                        .suggests(ScoreHolderArgument.f_108210_)
                                                        .then(Commands.m_82129_("sourceObjective", StringArgumentType.word())
                                                                .suggests(SUGGEST_OBJECTIVES)
                                                                .executes(Score64Commands::playersOperation)))))));
    }

    private static int playersSet(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Targets are resolved to holder name strings before any objective is checked.
        Collection<String> targets = ScoreHolderArgument.m_108246_(ctx, "targets");
        String objName  = StringArgumentType.getString(ctx, "objective");
        String valueStr = StringArgumentType.getString(ctx, "value");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        // The value is parsed once, against this objective's scale, before the loop; a parse error
        // throws before any holder is written.
        long raw = DecimalParser.parse(valueStr, obj.getScale());

        // Every target receives the same raw value.
        for (String holder : targets) mgr.setValue(objName, holder, raw);

        // displayValue renders the raw value using the objective's own formatting, not the text
        // the user typed.
        ctx.getSource().m_288197_(() ->
                        Component.m_237113_("Set " + obj.displayValue(raw)
                                + " for " + targets.size() + " target(s)"),
                true);
        // The result is the number of targets, not the value that was set.
        return targets.size();
    }

    private static int playersAdd(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Collection<String> targets = ScoreHolderArgument.m_108246_(ctx, "targets");
        String objName  = StringArgumentType.getString(ctx, "objective");
        String valueStr = StringArgumentType.getString(ctx, "value");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        long raw = DecimalParser.parse(valueStr, obj.getScale());

        // Only the value returned by addValue for the last holder iterated is reported; the
        // earlier results are discarded.
        long lastResult = 0;
        for (String holder : targets) lastResult = mgr.addValue(objName, holder, raw);
        // An effectively final copy is needed so the message lambda can capture the result.
        long res = lastResult;
        ctx.getSource().m_288197_(() ->
                        Component.m_237113_("Added to " + targets.size() + " target(s). Last result: "
                                + obj.displayValue(res)),
                true);
        return targets.size();
    }

    private static int playersRemove(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Collection<String> targets = ScoreHolderArgument.m_108246_(ctx, "targets");
        String objName  = StringArgumentType.getString(ctx, "objective");
        String valueStr = StringArgumentType.getString(ctx, "value");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);
        long raw = DecimalParser.parse(valueStr, obj.getScale());

        long lastResult = 0;
        // Removal reuses addValue with the negated amount, so removing 5 passes -5 for each
        // holder.
        for (String holder : targets) lastResult = mgr.addValue(objName, holder, -raw);
        long res = lastResult;
        ctx.getSource().m_288197_(() ->
                        Component.m_237113_("Removed from " + targets.size() + " target(s). Last result: "
                                + obj.displayValue(res)),
                true);
        return targets.size();
    }

    private static int playersGet(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        String target  = ScoreHolderArgument.m_108223_(ctx, "target");
        String objName = StringArgumentType.getString(ctx, "objective");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObjective(mgr, objName);

        // A boxed Long is used so that a missing score (null) can be told apart from a stored 0.
        Long value = mgr.getValue(objName, target);
        if (value == null) throw NO_VALUE.create();

        // The value is unboxed into a final local so the message lambda can use it.
        long raw = value;
        ctx.getSource().m_288197_(() ->
                Component.m_237113_(target + " has " + obj.displayValue(raw)), false);
        // Clamps the command result to the int range; for example 5,000,000,000 becomes
        // 2,147,483,647, while the message still shows the full value.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, raw));
    }

    private static int playersReset(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Collection<String> targets = ScoreHolderArgument.m_108246_(ctx, "targets");
        String objName = StringArgumentType.getString(ctx, "objective");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        // This call only checks that the objective exists; the returned object is not needed.
        requireObjective(mgr, objName);

        int count = 0;
        for (String holder : targets) {
            // Only holders for which resetHolder returns true are counted, so the result can be
            // lower than the number of targets.
            if (mgr.resetHolder(objName, holder)) count++;
        }
        int resetTotal = count;
        ctx.getSource().m_288197_(() ->
                Component.m_237113_("Reset " + resetTotal + " score(s) in '" + objName + "'"), true);
        return count;
    }

    private static int playersResetAll(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Collection<String> targets = ScoreHolderArgument.m_108246_(ctx, "targets");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        // No objective is checked here; each holder is reset across all objectives, and the result
        // counts targets whether or not they had scores.
        for (String holder : targets) mgr.resetHolderAll(holder);
        ctx.getSource().m_288197_(() ->
                        Component.m_237113_("Reset all score64 values for " + targets.size() + " target(s)"),
                true);
        return targets.size();
    }

    /**
     * The message lists the same operators as the switch and the suggestion list; all three must
     * change together.
     */
    private static final SimpleCommandExceptionType INVALID_OPERATION =
            new SimpleCommandExceptionType(Component.m_237113_(
                    "Invalid operation. Valid: =, +=, -=, *=, /=, %=, <, >, ><, min, max"));

    private static int playersOperation(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        String targetHolder  = ScoreHolderArgument.m_108223_(ctx, "target");
        String targetObj     = StringArgumentType.getString(ctx, "targetObjective");
        String op            = StringArgumentType.getString(ctx, "operation");
        String sourceHolder  = ScoreHolderArgument.m_108223_(ctx, "source");
        String sourceObj     = StringArgumentType.getString(ctx, "sourceObjective");

        // The operator is checked before the manager is fetched, so a bad operator fails without
        // looking at either objective.
        switch (op) {
            case "=", "+=", "-=", "*=", "/=", "%=", "<", ">", "><", "min", "max" -> {}
            default -> throw INVALID_OPERATION.create();
        }

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        // The target objective is kept so the result can be shown in its own scale; the source
        // objective is only checked for existence.
        Score64Objective tObj = requireObjective(mgr, targetObj);
        requireObjective(mgr, sourceObj); // validate source objective exists

        // The manager applies the operator and returns the new target value, which is used both in
        // the message and as the command result.
        long result = mgr.performOperation(targetObj, targetHolder, op, sourceObj, sourceHolder);

        ctx.getSource().m_288197_(() ->
                Component.m_237113_(targetHolder + " " + targetObj + " " + op + " → "
                        + tObj.displayValue(result)), true);

        // Clamped like playersGet, so results beyond the int range saturate instead of wrapping.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, result));
    }

    // =========================================================================
    // /score64 sync <obj64> <obj32> <target>
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildSyncNode() {
        // objective32 has no suggestion provider because it names a vanilla objective, and
        // SUGGEST_OBJECTIVES only lists score64 names.
        return Commands.m_82127_("sync")
                .then(Commands.m_82129_("objective64", StringArgumentType.word())
                        .suggests(SUGGEST_OBJECTIVES)
                        .then(Commands.m_82129_("objective32", StringArgumentType.word())
                                .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                                        .suggests(ScoreHolderArgument.f_108210_)
                                        .executes(Score64Commands::syncSingle))));
    }

    /**
     * Copies one holder's score64 value into a vanilla scoreboard objective,
     * clamped to the signed 32-bit int range.
     */
    private static int syncSingle(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        String obj64Name = StringArgumentType.getString(ctx, "objective64");
        String obj32Name = StringArgumentType.getString(ctx, "objective32");
        String target    = ScoreHolderArgument.m_108223_(ctx, "target");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        // The score64 objective is checked first, so a missing one is reported even when the
        // vanilla objective is also absent.
        requireObjective(mgr, obj64Name);

        MinecraftServer server = ctx.getSource().m_81377_();
        Scoreboard scoreboard = server.m_129896_();
        Objective vanillaObj = scoreboard.m_83477_(obj32Name);
        // A null result from the name lookup means the vanilla objective does not exist.
        if (vanillaObj == null) throw VANILLA_OBJECTIVE_NOT_FOUND.create();

        Long value = mgr.getValue(obj64Name, target);
        // A holder with no score64 value fails the command instead of writing 0, unlike syncAll.
        if (value == null) throw NO_VALUE.create();

        // Direct Scoreboard write with explicit 32-bit range guard.
        int clamped = clampToInt(value);
        // The clamped int is written into this holder's score in the vanilla objective.
        scoreboard.m_83471_(target, vanillaObj).m_83402_(clamped);

        // The int is widened and the Long is unboxed before they are compared, so the flag is set
        // only when clamping changed the value; for example 3,000,000,000 becomes 2,147,483,647
        // and is flagged.
        boolean wasClamped = (clamped != value);

        // The message shows the original long and the written int, and appends a §e formatting
        // code with a note when the value was clamped.
        ctx.getSource().m_288197_(() ->
                        Component.m_237113_("Synced " + target + ": " + value
                                + " → " + clamped
                                + (wasClamped ? " §e(clamped!)" : "")),
                true);
        // Always 1, since exactly one holder is synced or an exception is thrown.
        return 1;
    }

    /**
     * Same as {@link #syncSingle}, but for every holder of the score64 objective.
     */
    private static int syncAll(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        String obj64Name = StringArgumentType.getString(ctx, "objective64");
        String obj32Name = StringArgumentType.getString(ctx, "objective32");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        requireObjective(mgr, obj64Name);

        MinecraftServer server = ctx.getSource().m_81377_();
        Scoreboard scoreboard = server.m_129896_();
        Objective vanillaObj = scoreboard.m_83477_(obj32Name);
        if (vanillaObj == null) throw VANILLA_OBJECTIVE_NOT_FOUND.create();

        int count = 0;
        int clampedCount = 0;
        // Iterates the holders the manager reports for the score64 objective; each value is read
        // with getValueOrZero, so no holder fails the command.
        for (String holder : mgr.getHolders(obj64Name)) {
            long value = mgr.getValueOrZero(obj64Name, holder);
            int clamped = clampToInt(value);
            // Direct Scoreboard write with explicit 32-bit range guard.
            scoreboard.m_83471_(holder, vanillaObj).m_83402_(clamped);
            count++;
            // Counts the holders whose value had to be clamped, for the warning added to the
            // message.
            if (clamped != value) clampedCount++;
        }

        // Copies are made for the lambda, which cannot capture the loop counters that change.
        int syncedTotal = count; int clampedTotal = clampedCount;
        ctx.getSource().m_288197_(() ->
                        Component.m_237113_("Synced " + syncedTotal + " score(s) to '" + obj32Name + "'"
                                + (clampedTotal > 0 ? " §e(" + clampedTotal + " value(s) were clamped)" : "")),
                true);
        // The result is the number of holders written, which is 0 when the objective has no
        // holders.
        return count;
    }

    // =========================================================================
    // /score64 syncall <obj64> <obj32>
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildSyncAllNode() {
        // No target argument: syncAll writes every holder of the score64 objective into the
        // vanilla one.
        return Commands.m_82127_("syncall")
                .then(Commands.m_82129_("objective64", StringArgumentType.word())
                        .suggests(SUGGEST_OBJECTIVES)
                        .then(Commands.m_82129_("objective32", StringArgumentType.word())
                                .executes(Score64Commands::syncAll)));
    }

    // =========================================================================
    // /score64 store <target> <objective> run <command>
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildStoreNode(
            CommandDispatcher<CommandSourceStack> dispatcher) {
        // greedyString takes the rest of the input after run, spaces included, as the command to
        // execute.
        return Commands.m_82127_("store")
                .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                        .suggests(ScoreHolderArgument.f_108210_)
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                                .suggests(SUGGEST_OBJECTIVES)
                                .then(Commands.m_82127_("run")
                                        .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                .executes(ctx -> executeStore(ctx, dispatcher))))));
    }

    private static int executeStore(CommandContext<CommandSourceStack> ctx,
                                    CommandDispatcher<CommandSourceStack> dispatcher)
            throws CommandSyntaxException {
        String targetHolder = ScoreHolderArgument.m_108223_(ctx, "target");
        String objName      = StringArgumentType.getString(ctx, "objective");
        String command      = StringArgumentType.getString(ctx, "command");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        // The objective is checked before the nested command runs, so an unknown objective fails
        // without running anything.
        Score64Objective obj = requireObjective(mgr, objName);

        // Parses and runs the nested command with the same source; if it throws, the exception
        // propagates and nothing is stored.
        int result = dispatcher.execute(command, ctx.getSource());
        // The int result is treated as a whole number in the objective's units and multiplied by
        // the scale; with scale 100, a result of 7 is stored as 700. The cast to long before
        // multiplying keeps the product out of int arithmetic.
        long valueToStore = (long) result * obj.getScale();
        // Overwrites any existing value for the holder.
        mgr.setValue(objName, targetHolder, valueToStore);

        ctx.getSource().m_288197_(() ->
                Component.m_237113_("Stored result " + result
                        + " into " + targetHolder + " " + obj.displayValue(valueToStore)), true);
        // The nested command's own result is returned unchanged, not the scaled value.
        return result;
    }

    // =========================================================================
    // Shared helpers (package-visible)
    // =========================================================================

    /** Fetches an objective or throws {@link #OBJECTIVE_NOT_FOUND}. */
    static Score64Objective requireObjective(Score64Manager mgr, String name)
            throws CommandSyntaxException {
        // A null from getObjective means no objective has that name.
        Score64Objective obj = mgr.getObjective(name);
        if (obj == null) throw OBJECTIVE_NOT_FOUND.create(name);
        return obj;
    }

    /**
     * Clamps a long score64 value to the vanilla signed 32-bit range.
     * If the value fits, it is returned as-is.
     */
    static int clampToInt(long value) {
        // Values saturate at the int bounds; for example -3,000,000,000 becomes -2,147,483,648,
        // and 42 stays 42.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
