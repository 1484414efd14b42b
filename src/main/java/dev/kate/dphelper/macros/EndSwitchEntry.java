package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents an {@code @endswitch} directive in a {@code .mcfunction} file.
 * <p>
 * When executed:
 * <ol>
 *   <li>Clears the last case's if-level (so the scope pops cleanly).</li>
 *   <li>Pops the switch state, restoring the previous switch.</li>
 * </ol>
 */
public class EndSwitchEntry implements CommandFunction.Entry {

    /**
     * Executes the {@code @endswitch} directive.
     *
     * @param manager        The invoking {@link ServerFunctionManager}.
     * @param source         The source {@link CommandSourceStack}.
     * @param queuedCommands The pending command queue (unused - structural marker).
     * @param maxDepth       Maximum remaining command-chain depth (unused).
     * @param depth          Current depth in the function hierarchy.
     * @param callbacks      Trace callback (logs {@code @endswitch}).
     */
    @Override
    public void m_142134_(
            @Nonnull ServerFunctionManager manager,
            @Nonnull CommandSourceStack source,
            @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
            int maxDepth,
            int depth,
            @Nullable ServerFunctionManager.TraceCallbacks callbacks) {

        // On a pending return both pops are skipped, so the case level and the switch state both
        // remain.
        if (ReturnSignal.isSet()) return;

        // Each @case and @default pushes one if-level that the next one pops. The last has no
        // successor, so it is popped here before the switch state is.
        if (callbacks != null) {
            callbacks.m_142256_(depth, "@endswitch");
        }

        // Clear last case/default if-level (same as CaseEntry/DefaultEntry)
        MacroContext.popIf();

        // Always pop - structural marker, safe in any skip state
        MacroContext.popSwitch();
    }
}
