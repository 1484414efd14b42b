package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Sentinel CommandFunction.Entry that pops the current MacroContext frame
 * after the enclosed commands have all been executed.
 *
 * Used by MacroFunctionIntegration.executeWithVars: it is queued after the
 * called function's own entries, so the pop happens once those entries have
 * run instead of right after the call is enqueued.
 */
public class MacroContextPopEntry implements CommandFunction.Entry {

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager,
                       @Nonnull CommandSourceStack source,
                       @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
                       int maxDepth, int depth,
                       @Nullable ServerFunctionManager.TraceCallbacks callbacks) {
        // Pops the scope pushed by executeWithVars. An empty stack makes this a no-op. The clears
        // below empty the whole if and switch stacks, including any frames the caller had open.
        MacroContext.pop();
        // Reset the if-result stack so the callee's if/unless frames don't leak into the caller.
        MacroContext.clearIfStack();
        // Drop any still-open $switch frames so they don't leak into the caller.
        MacroContext.clearSwitchStack();
        // And clear any break signal that was supposed to break out of a
        // $while/$loop inside the user function but escaped (e.g. bare break
        // at function top level, or one left dangling inside a nested call).
        BreakSignal.clear();
    }
}
