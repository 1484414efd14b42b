package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents an {@code @else} directive in a {@code .mcfunction} file.
 * <p>
 * Always executes (even inside a suppressed scope) because inverting the
 * current if-level is needed to keep scopes balanced.
 */
public class ElseEntry implements CommandFunction.Entry {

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

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@else");
        }

        // There is no shouldSkip check here, so every @if level gets flipped even inside a skipped
        // scope. How a flipped level interacts with a suppressed parent is decided by
        // MacroContext.
        MacroContext.flipIf();
    }
}
