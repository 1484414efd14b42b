package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents a {@code @default} directive in a {@code .mcfunction} file.
 * <p>
 * When executed:
 * <ol>
 *   <li>Clears the previous case's if-level.</li>
 *   <li>Pushes an if-state (active if no case has matched yet).</li>
 * </ol>
 */
public class DefaultEntry implements CommandFunction.Entry {

    @Override
    public void m_142134_(
            @Nonnull ServerFunctionManager manager,
            @Nonnull CommandSourceStack source,
            @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
            int maxDepth,
            int depth,
            @Nullable ServerFunctionManager.TraceCallbacks callbacks) {

        if (ReturnSignal.isSet()) return;

        // Always clear the previous if/case level (same as CaseEntry)
        MacroContext.popIf();

        // Pushes a suppressed level inside a skipped scope so the following pop stays balanced.
        if (MacroContext.shouldSkip()) {
            MacroContext.pushIf(false);
            return;
        }

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@default");
        }

        // Order matters. @default is active only if no earlier case matched, and it marks the
        // switch matched, so any @case placed after it can no longer activate.
        boolean alreadyMatched = MacroContext.isSwitchMatched();
        if (!alreadyMatched) {
            MacroContext.markSwitchMatched();
            MacroContext.pushIf(true);
        } else {
            MacroContext.pushIf(false);
        }
    }
}
