package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents an {@code @endif} directive in a {@code .mcfunction} file.
 * <p>
 * Pops the if-state so the scope returns to the parent level.
 */
public class EndIfEntry implements CommandFunction.Entry {

    /**
     * There is no shouldSkip check: in a skipped scope IfEntry still pushes a false level, and
     * this pop removes it. Without it the if-stack would be left one level too deep.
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

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@endif");
        }

        // Always pop - structural marker, safe to execute in suppressed scope
        MacroContext.popIf();
    }
}
