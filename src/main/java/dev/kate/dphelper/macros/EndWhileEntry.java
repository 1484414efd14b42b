package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents an {@code @endwhile} directive in a {@code .mcfunction} file.
 * <p>
 * A no-op structural marker.
 */
public class EndWhileEntry implements CommandFunction.Entry {

    /**
     * It changes no context state, so unlike the other end markers it checks neither the return
     * signal nor the skip state.
     */
    @Override
    public void m_142134_(
            @Nonnull ServerFunctionManager manager,
            @Nonnull CommandSourceStack source,
            @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
            int maxDepth,
            int depth,
            @Nullable ServerFunctionManager.TraceCallbacks callbacks) {
        // No-op - structural marker only
        // TraceCallbacks intentionally not called - nothing actually "runs" here
    }
}
