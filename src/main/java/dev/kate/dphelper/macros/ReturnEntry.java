package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Entry that implements DP's `return` function opcode:
 *
 * <ul>
 *   <li>{@code return N}      - sets the return value (non-numbers give 0)</li>
 *   <li>{@code return fail}   - shorthand for {@code return 0}</li>
 *   <li>{@code return run <cmd>} - runs the command, captures its
 *       result, then behaves like {@code return N} (0 if the command throws).</li>
 * </ul>
 *
 * This Entry does NOT unwind execution on its own - callers must also
 * check {@link ReturnSignal#isSet()} between commands if they want
 * immediate stop-on-return semantics.
 */
public class ReturnEntry implements CommandFunction.Entry {

    private final String rawArgument;

    public ReturnEntry(String rawArgument) {
        this.rawArgument = rawArgument;
    }

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager,
                       @Nonnull CommandSourceStack source,
                       @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
                       int maxDepth, int depth,
                       @Nullable ServerFunctionManager.TraceCallbacks callbacks) {
        // Once a return already fired in this frame, subsequent returns are
        // ignored (first return wins); a return in a skipped @if or @case branch does nothing.
        if (ReturnSignal.isSet() || MacroContext.shouldSkip()) return;

        if (callbacks != null) {
            // The trace shows the raw argument, before $(var) substitution.
            callbacks.m_142256_(depth, "return " + rawArgument);
        }

        // Trimming happens before substitution. A value that substitutes to " 5" therefore fails
        // to parse and returns 0.
        String arg = rawArgument.trim();

        // Resolve $(var) macros in the argument (e.g. `return $(retval)`).
        // Only substitutes when an active scope frame exists.
        if (MacroContext.isActive()) {
            // With no active scope, $(x) stays literal, fails to parse, and the function returns
            // 0.
            arg = MacroCommandEntry.substituteMacros(arg);
        }

        // Checked after substitution, so a variable whose value is "fail" also returns 0.
        if (arg.equals("fail")) {
            ReturnSignal.set(0);
            return;
        }
        if (arg.startsWith("run ")) {
            // Here 4 is the length of "run ". For example, "run scoreboard players get a b" runs
            // "scoreboard players get a b".
            String command = arg.substring(4).trim();
            ReturnSignal.set(runForResult(source, command));
            return;
        }
        try {
            // Accepts optional signs, for example "+5" or "-3". Decimals such as "5.0" and values
            // beyond int range fall through to 0.
            int value = Integer.parseInt(arg);
            ReturnSignal.set(value);
        } catch (NumberFormatException e) {
            ReturnSignal.set(0);
        }
    }

    /**
     * Runs the command and gives its result, or 0 if it throws. {@code return run} and
     * {@code /return run} both return this value.
     */
    static int runForResult(CommandSourceStack source, String command) {
        try {
            return source.m_81377_().m_129892_().m_230957_(source, command);
        } catch (Exception e) {
            return 0;
        }
    }
}
