/*
 * Function entry that runs a while loop inside the function manager's command queue rather than in
 * a Java loop. Each run checks the return, skip and break signals, stops after MAX_ITERATIONS
 * passes, and evaluates the condition by running it as an execute-if command through the server's
 * command dispatcher. When the condition holds, it puts the body entries and then a new WhileEntry
 * with the next iteration number at the front of the queue, so the body runs and the loop re-tests
 * afterwards. A false, failed or interrupted test simply queues nothing, which ends the loop.
 */
package dev.kate.dphelper.macros;

import java.util.Deque;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhileEntry implements CommandFunction.Entry {

    private static final Logger LOGGER = LoggerFactory.getLogger("DPHelper");
    /**
     * Upper bound on passes: iterations 0 through 65535 may run the body, so the body runs at most
     * 65536 times.
     */
    public static final int MAX_ITERATIONS = 65536;

    private final String rawCondition;
    private final List<CommandFunction.Entry> bodyEntries;
    /**
     * Pass number, starting at 0 from the public constructor and increased by 1 for each re-queued
     * entry.
     */
    private final int iteration;

    public WhileEntry(String rawCondition, List<CommandFunction.Entry> bodyEntries) {
        this(rawCondition, bodyEntries, 0);
    }

    private WhileEntry(String rawCondition, List<CommandFunction.Entry> bodyEntries, int iteration) {
        this.rawCondition = rawCondition;
        this.bodyEntries = bodyEntries;
        this.iteration = iteration;
    }

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager, @Nonnull CommandSourceStack source,
            @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands, int maxDepth, int depth,
            @Nullable ServerFunctionManager.TraceCallbacks callbacks) {

        if (ReturnSignal.isSet())
            return;
        if (MacroContext.shouldSkip())
            return;

        // A set break signal is cleared and consumed here; since nothing is re-queued, the loop
        // ends.
        if (BreakSignal.isSet()) {
            BreakSignal.clear();
            return;
        }

        // At MAX_ITERATIONS passes it logs a warning and stops without testing the condition or
        // running the body.
        if (this.iteration >= MAX_ITERATIONS) {
            LOGGER.warn("DPHelper: @while loop exceeded {} iterations, breaking. Condition: {}", MAX_ITERATIONS,
                    this.rawCondition);
            return;
        }

        // Evaluate condition
        String condition = MacroContext.isActive()
                ? MacroCommandEntry.substituteMacros(this.rawCondition)
                : this.rawCondition;

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@while " + condition + " (iteration " + this.iteration + ")");
        }

        boolean result;
        try {
            // The condition is spliced into an execute if command, so it must be valid execute if
            // syntax after macro substitution.
            String testCommand = "execute if " + condition + " run help";
            // The returned count decides the result: any value above 0 counts as true.
            int ret = source.m_81377_().m_129892_().m_230957_(source, testCommand);
            result = ret > 0;
        } catch (Exception e) {
            result = false;
        }

        if (result) {
            // Re-queue: body + next WhileEntry iteration
            WhileEntry nextIteration = new WhileEntry(this.rawCondition, this.bodyEntries, this.iteration + 1);
            // Queued first so that it ends up behind the body entries added next.
            queuedCommands.addFirst(new ServerFunctionManager.QueuedCommand(source, depth, nextIteration));

            // Push body entries in reverse order
            for (int i = this.bodyEntries.size() - 1; i >= 0; i--) {
                queuedCommands.addFirst(new ServerFunctionManager.QueuedCommand(source, depth, this.bodyEntries.get(i)));
            }
        }
    }
}
