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

    /** The if and switch depths the caller had when the call was made, which is when this is built. */
    private final int ifDepth = MacroContext.ifDepth();
    private final int switchDepth = MacroContext.switchDepth();

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager,
                       @Nonnull CommandSourceStack source,
                       @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
                       int maxDepth, int depth,
                       @Nullable ServerFunctionManager.TraceCallbacks callbacks) {
        // Pops the scope pushed by executeWithVars. An empty stack makes this a no-op. The trims
        // below keep the if and switch frames the caller had open.
        MacroContext.pop();
        // Drop the callee's if/unless frames so they don't leak into the caller.
        MacroContext.trimIfStack(ifDepth);
        // Drop any still-open @switch frames of the callee so they don't leak into the caller.
        MacroContext.trimSwitchStack(switchDepth);
        // And clear any break signal that was supposed to break out of a
        // @while/@for inside the user function but escaped (e.g. bare break
        // at function top level, or one left dangling inside a nested call).
        BreakSignal.clear();
    }
}
