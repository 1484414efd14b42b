package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents an {@code @break} directive in a {@code .mcfunction} file.
 * <p>
 * When executed, sets the {@link BreakSignal} so that the enclosing
 * {@link ForEntry} stops iterating.
 */
public class BreakEntry implements CommandFunction.Entry {

    /**
     * This only raises the flag and removes nothing from the queue. Entries after it in the same
     * body still run, and the loop ends when its re-queued ForEntry next executes and sees the
     * flag.
     */
    @Override
    public void m_142134_(
            @Nonnull ServerFunctionManager manager,
            @Nonnull CommandSourceStack source,
            @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
            int maxDepth,
            int depth,
            @Nullable ServerFunctionManager.TraceCallbacks callbacks) {

        // Skip if return signal is set
        if (ReturnSignal.isSet()) return;

        if (MacroContext.shouldSkip()) return;

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@break");
        }

        BreakSignal.set();
    }
}
