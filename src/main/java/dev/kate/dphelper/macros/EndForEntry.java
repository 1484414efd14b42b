package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents an {@code @endfor} directive in a {@code .mcfunction} file.
 * <p>
 * A no-op structural marker.
 */
public class EndForEntry implements CommandFunction.Entry {

    /**
     * Iteration is driven entirely by ForEntry re-queuing its body list. This marker changes no
     * state and emits no trace.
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
    }
}
