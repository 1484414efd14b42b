/*
 * Adds "score64" branches to the existing Brigadier /execute tree, backed by the server-wide
 * Score64Manager. Under "if" and "unless", a condition node tests a holder's stored 64-bit value
 * against a range or against another holder's value. Under "store result" and "store success", a
 * node runs a nested command and writes its outcome into an objective. Each condition either ends
 * bare, returning 1 or 0, or continues with "run", whose greedy tail is dispatched again through
 * the same dispatcher with the same source. The negate flag inverts every test for "unless",
 * including the case where a value is absent.
 */
package dev.kate.dphelper.score64;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

import java.util.OptionalLong;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ScoreHolderArgument;
import net.minecraft.network.chat.Component;

/**
 * Integrates score64 condition nodes into vanilla's /execute if/unless subcommands.
 * This registers 'score64' under 'execute if' and 'execute unless' using grafting.
 */
public class Score64ExecuteIntegration {

    /**
     * Thrown by the store path and by both condition tests as soon as a named objective is
     * missing. In each of those paths the check comes before any value is read or any nested
     * command runs.
     */
    private static final DynamicCommandExceptionType OBJECTIVE_NOT_FOUND = new DynamicCommandExceptionType(
            (name) -> Component.m_237113_("Unknown score64 objective: '" + name + "'"));

    private static final SuggestionProvider<CommandSourceStack> SUGGEST_OBJECTIVES = (ctx, builder) -> {
        // The manager is looked up on every suggestion request, so objectives added after
        // registration still appear without grafting again.
        var mgr = Score64Manager.get(ctx.getSource().m_81377_());
        return SharedSuggestionProvider.m_82970_(mgr.getObjectiveNames(), builder);
    };

    /**
     * These five strings are exactly the cases handled by the switch in testConditionCompare; the
     * argument itself is parsed by Score64Commands.OPERATOR.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_COMPARATORS = (ctx, builder) ->
            SharedSuggestionProvider.m_82967_(new String[]{"<", "<=", "=", ">=", ">"}, builder);

    /**
     * Graft score64 nodes into the existing /execute tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var root = dispatcher.getRoot();

        // Find the execute node
        var executeNode = root.getChild("execute");
        // Without a vanilla execute node nothing is grafted, and the method returns quietly.
        if (executeNode == null) return;

        // Graft under 'if' subcommand
        var ifNode = executeNode.getChild("if");
        if (ifNode != null) {
            // negate=false: the test result is used as is.
            graftConditionNode(ifNode, false, dispatcher);
        }

        // Graft under 'unless' subcommand
        var unlessNode = executeNode.getChild("unless");
        if (unlessNode != null) {
            // negate=true: every test result is inverted, so a missing value makes "unless" pass.
            graftConditionNode(unlessNode, true, dispatcher);
        }

        var storeNode = executeNode.getChild("store");
        if (storeNode != null) {
            // Store grafting is independent of the condition grafts above; it only needs the
            // "store" child to exist.
            graftStoreNode(storeNode, dispatcher);
        }
    }

    /**
     * Build and graft a score64 condition node under 'if' or 'unless'.
     * @param parentNode the if/unless node
     * @param negate true for unless, false for if
     */
    private static void graftConditionNode(CommandNode<CommandSourceStack> parentNode, boolean negate, CommandDispatcher<CommandSourceStack> dispatcher) {
        // score64 <target> <objective> matches <range>
        // score64 <target> <objective> <comparator> <source> <sourceObjective>
        var score64Literal = Commands.m_82127_("score64");

        // Every argument name carries the s64_ prefix and is read back by exact name in the
        // execute methods. Renaming one here requires renaming it there too.
        var targetArg = Commands.m_82129_("s64_target", ScoreHolderArgument.m_108217_())
                .suggests(ScoreHolderArgument.f_108210_);

        var objectiveArg = Commands.m_82129_("s64_objective", StringArgumentType.word())
                .suggests(SUGGEST_OBJECTIVES);

        // Branch 1: matches <range>
        var matchesLiteral = Commands.m_82127_("matches");
        // The range is taken as a plain string and parsed later by matchesRange. Malformed ranges
        // are therefore accepted by Brigadier and only fail when the command executes.
        var rangeArg = Commands.m_82129_("s64_range", StringArgumentType.string())
                .executes(ctx -> executeConditionMatches(ctx, negate))
                .then(Commands.m_82127_("run")
                        .then(Commands.m_82129_("s64_command", StringArgumentType.greedyString())
                                .executes(ctx -> executeConditionMatchesThenRun(ctx, negate, dispatcher))
                        )
                );
        // matchesLiteral is wired here, after rangeArg is complete, because Brigadier's then()
        // builds the child at the moment it is attached.
        matchesLiteral.then(rangeArg);

        // Branch 2: <comparator> <source> <sourceObjective>
        var comparatorArg = Commands.m_82129_("s64_comparator", Score64Commands.OPERATOR)
                .suggests(SUGGEST_COMPARATORS);

        var sourceArg = Commands.m_82129_("s64_source", ScoreHolderArgument.m_108217_())
                .suggests(ScoreHolderArgument.f_108210_);

        // The "run" argument reuses the name s64_command from the matches branch, so both ThenRun
        // methods read the same key.
        var sourceObjArg = Commands.m_82129_("s64_sourceObjective", StringArgumentType.word())
                .suggests(SUGGEST_OBJECTIVES)
                .executes(ctx -> executeConditionCompare(ctx, negate))
                .then(Commands.m_82127_("run")
                        .then(Commands.m_82129_("s64_command", StringArgumentType.greedyString())
                                .executes(ctx -> executeConditionCompareThenRun(ctx, negate, dispatcher))
                        )
                );

        // The tree is attached bottom-up for the same reason: a child is built when passed to
        // then(). Anything added to a builder after it has been attached would not reach the tree.
        sourceArg.then(sourceObjArg);
        comparatorArg.then(sourceArg);

        // Wire up
        objectiveArg.then(matchesLiteral);
        objectiveArg.then(comparatorArg);
        targetArg.then(objectiveArg);
        score64Literal.then(targetArg);

        // The node is added directly to the live if/unless node, so it becomes parseable through
        // the dispatcher immediately.
        parentNode.addChild(score64Literal.build());
    }

    private static void graftStoreNode(CommandNode<CommandSourceStack> storeNode, CommandDispatcher<CommandSourceStack> dispatcher) {
        // store result score64 ...
        var resultNode = storeNode.getChild("result");
        if (resultNode != null) {
            // isResult=true stores the nested command's return value; false stores only whether it
            // succeeded.
            graftStoreScore64Node(resultNode, dispatcher, true);
        }
        // store success score64 ...
        var successNode = storeNode.getChild("success");
        if (successNode != null) {
            graftStoreScore64Node(successNode, dispatcher, false);
        }
    }

    /**
     * Build and graft a score64 node under the store result/success node.
     */
    private static void graftStoreScore64Node(CommandNode<CommandSourceStack> parentNode, CommandDispatcher<CommandSourceStack> dispatcher, boolean isResult) {
        var score64Literal = Commands.m_82127_("score64");
        var targetArg = Commands.m_82129_("s64_store_target", ScoreHolderArgument.m_108217_())
                .suggests(ScoreHolderArgument.f_108210_);
        var objectiveArg = Commands.m_82129_("s64_store_objective", StringArgumentType.word())
                .suggests(SUGGEST_OBJECTIVES);
        var runLiteral = Commands.m_82127_("run");
        // The greedy string captures everything after "run", including spaces, as one command
        // line.
        var commandArg = Commands.m_82129_("s64_store_command", StringArgumentType.greedyString())
                .executes(ctx -> executeStoreCommand(ctx, dispatcher, isResult));
        runLiteral.then(commandArg);
        objectiveArg.then(runLiteral);
        targetArg.then(objectiveArg);
        score64Literal.then(targetArg);
        parentNode.addChild(score64Literal.build());
    }

    /**
     * The objective is checked before anything runs, so an unknown objective means the nested
     * command is never executed.
     */
    private static int executeStoreCommand(CommandContext<CommandSourceStack> ctx, CommandDispatcher<CommandSourceStack> dispatcher, boolean isResult) throws CommandSyntaxException {
        String targetHolder = ScoreHolderArgument.m_108223_(ctx, "s64_store_target");
        String objName = StringArgumentType.getString(ctx, "s64_store_objective");
        String command = StringArgumentType.getString(ctx, "s64_store_command");

        var mgr = Score64Manager.get(ctx.getSource().m_81377_());
        if (!mgr.hasObjective(objName)) {
            throw OBJECTIVE_NOT_FOUND.create(objName);
        }
        var obj = mgr.getObjective(objName);

        // Execute the command and get result/success
        int result;
        boolean success;
        try {
            // The nested command runs with this command's source. Only CommandSyntaxException is
            // counted as failure; any other exception propagates out of this method.
            result = dispatcher.execute(command, ctx.getSource());
            success = true;
        } catch (CommandSyntaxException e) {
            result = 0;
            success = false;
        }

        // The result is scaled to the objective's fixed point. The int result is promoted to long
        // before multiplying. Example: at scale 100, a result of 3 stores 300, and a success
        // stores 100 (1.0).
        long valueToStore = isResult ? result * obj.getScale() : (success ? obj.getScale() : 0);
        mgr.setValue(objName, targetHolder, valueToStore);

        // Copied to an effectively final local so the feedback lambda can capture it.
        int finalResult = result;
        // Success feedback is reported as 1 or 0 by testing the stored raw value against zero, not
        // the boolean itself.
        ctx.getSource().m_288197_(() -> Component.m_237113_("Stored " + (isResult ? "result " + finalResult : "success " + (valueToStore > 0 ? 1 : 0)) + " into " + targetHolder + " " + objName), true);

        // Returns the nested command's result, or 0 when it failed to parse or execute with a
        // syntax error.
        return finalResult;
    }

    private static int executeConditionMatches(CommandContext<CommandSourceStack> ctx, boolean negate) throws CommandSyntaxException {
        // Feedback "Test passed" goes only to the source, since broadcast is false. A failed test
        // returns 0 without any message.
        boolean passed = testConditionMatches(ctx, negate);
        if (passed) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Test passed"), false);
            return 1;
        }
        return 0;
    }

    private static int executeConditionMatchesThenRun(CommandContext<CommandSourceStack> ctx, boolean negate, CommandDispatcher<CommandSourceStack> dispatcher) throws CommandSyntaxException {
        // The nested command is parsed and executed only when the test passes. Its return value
        // becomes this command's result, and its exceptions propagate.
        boolean passed = testConditionMatches(ctx, negate);
        if (!passed) {
            return 0;
        }
        // run the command
        String command = StringArgumentType.getString(ctx, "s64_command");
        return dispatcher.execute(command, ctx.getSource());
    }

    private static int executeConditionCompare(CommandContext<CommandSourceStack> ctx, boolean negate) throws CommandSyntaxException {
        boolean passed = testConditionCompare(ctx, negate);
        if (passed) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Test passed"), false);
            return 1;
        }
        return 0;
    }

    private static int executeConditionCompareThenRun(CommandContext<CommandSourceStack> ctx, boolean negate, CommandDispatcher<CommandSourceStack> dispatcher) throws CommandSyntaxException {
        // Same pattern as the matches variant, reading the shared s64_command argument.
        boolean passed = testConditionCompare(ctx, negate);
        if (!passed) {
            return 0;
        }
        String command = StringArgumentType.getString(ctx, "s64_command");
        return dispatcher.execute(command, ctx.getSource());
    }

    /**
     * The value is looked up by target name in the named objective, and the range string is
     * evaluated against it.
     */
    private static boolean testConditionMatches(CommandContext<CommandSourceStack> ctx, boolean negate) throws CommandSyntaxException {
        String target = ScoreHolderArgument.m_108223_(ctx, "s64_target");
        String objName = StringArgumentType.getString(ctx, "s64_objective");
        String rangeStr = StringArgumentType.getString(ctx, "s64_range");

        var mgr = Score64Manager.get(ctx.getSource().m_81377_());
        if (!mgr.hasObjective(objName)) {
            throw OBJECTIVE_NOT_FOUND.create(objName);
        }

        Long value = mgr.getValue(objName, target);
        // A holder with no stored value is treated as a failed test. Negating that gives "if" →
        // false and "unless" → true.
        if (value == null) {
            // If the score holder doesn't have a value, condition fails (except unless)
            return negate;
        }

        // May throw for a malformed range, which aborts the command rather than counting as a
        // false result.
        boolean matches = matchesRange(value, rangeStr);
        return negate ? !matches : matches;
    }

    private static boolean testConditionCompare(CommandContext<CommandSourceStack> ctx, boolean negate) throws CommandSyntaxException {
        String target = ScoreHolderArgument.m_108223_(ctx, "s64_target");
        String objName = StringArgumentType.getString(ctx, "s64_objective");
        String comparator = StringArgumentType.getString(ctx, "s64_comparator");
        String source = ScoreHolderArgument.m_108223_(ctx, "s64_source");
        String sourceObj = StringArgumentType.getString(ctx, "s64_sourceObjective");

        // Both objectives must exist, checked target first, so a missing source objective is only
        // reported once the target objective is known.
        var mgr = Score64Manager.get(ctx.getSource().m_81377_());
        if (!mgr.hasObjective(objName)) {
            throw OBJECTIVE_NOT_FOUND.create(objName);
        }
        if (!mgr.hasObjective(sourceObj)) {
            throw OBJECTIVE_NOT_FOUND.create(sourceObj);
        }

        Long targetVal = mgr.getValue(objName, target);
        Long sourceVal = mgr.getValue(sourceObj, source);

        // If either side is absent, neither comparison is made and the result depends only on
        // negate.
        if (targetVal == null || sourceVal == null) {
            return negate;
        }

        // The raw stored longs are compared directly.
        boolean result = switch (comparator) {
            case "<" -> targetVal < sourceVal;
            case "<=" -> targetVal <= sourceVal;
            // equals is used because both operands are boxed Long, where == would compare
            // references. The other operators unbox.
            case "=" -> targetVal.equals(sourceVal);
            case ">=" -> targetVal >= sourceVal;
            case ">" -> targetVal > sourceVal;
            // A comparator outside the five yields false, which negate turns into true for
            // "unless".
            default -> false;
        };

        return negate ? !result : result;
    }

    /**
     * Check if a value matches a range string like "min..max", "min..", "..max", or exact "value".
     */
    static boolean matchesRange(long value, String rangeStr) throws CommandSyntaxException {
        // A null or empty range is a command error, not an empty match.
        if (rangeStr == null || rangeStr.isEmpty()) {
            throw new SimpleCommandExceptionType(Component.m_237113_("Empty range")).create();
        }

        // Only the first ".." splits the string. "1..2..3" gives max "2..3", which fails to parse
        // and throws.
        int dotDot = rangeStr.indexOf("..");
        if (dotDot < 0) {
            // Exact value
            try {
                long exact = Long.parseLong(rangeStr);
                // With no "..", the string must parse as a whole long. Example: "5" matches only
                // 5, and "5.0" throws.
                return value == exact;
            } catch (NumberFormatException e) {
                throw new SimpleCommandExceptionType(Component.m_237113_("Invalid range: " + rangeStr)).create();
            }
        }

        // Either side may be empty to mean unbounded. Example: "..7" gives no minimum, and ".."
        // gives no bounds at all, so every value matches.
        String minStr = rangeStr.substring(0, dotDot);
        String maxStr = rangeStr.substring(dotDot + 2);

        OptionalLong min = parseOptionalLong(minStr);
        OptionalLong max = parseOptionalLong(maxStr);

        // Both bounds are inclusive. Example: "3..7" accepts 3 and 7, and 8 fails at the max
        // check.
        if (min.isPresent() && value < min.getAsLong()) return false;
        if (max.isPresent() && value > max.getAsLong()) return false;
        return true;
    }

    /**
     * An empty side yields an absent bound. Anything else must parse as a long, or the command
     * fails with the offending text.
     */
    private static OptionalLong parseOptionalLong(String s) throws CommandSyntaxException {
        if (s == null || s.isEmpty()) {
            return OptionalLong.empty();
        }
        try {
            return OptionalLong.of(Long.parseLong(s));
        } catch (NumberFormatException e) {
            throw new SimpleCommandExceptionType(Component.m_237113_("Invalid number in range: " + s)).create();
        }
    }
}
