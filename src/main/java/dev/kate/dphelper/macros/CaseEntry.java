package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents a {@code @case <value>} directive in a {@code .mcfunction} file.
 * <p>
 * When executed:
 * <ol>
 *   <li>Substitutes macros in the case value.</li>
 *   <li>Pushes an if-state (active when the case matches the
 *       {@link MacroContext#getSwitchValue() switch value}).</li>
 * </ol>
 * <p>
 * <b>Note:</b> Case values may contain macros. They are only substituted when
 * {@link MacroContext#shouldSkip()} is false.
 */
public class CaseEntry implements CommandFunction.Entry {

    /** The raw case value string, may contain {@code $(name)} macros. */
    private final String rawValue;

    /**
     * The value is kept raw so macros are substituted at execution time, picking up values set by
     * earlier entries or loop iterations.
     */
    public CaseEntry(String rawValue) {
        this.rawValue = rawValue;
    }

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

        // Always pop any if-level left over from the previous case
        MacroContext.popIf();

        // If skipping, we must NOT touch macros - push a suppressed level
        if (MacroContext.shouldSkip()) {
            // Pushes a level even when skipped, so the pop done by the next case, @default or
            // @endswitch always has one level to remove.
            MacroContext.pushIf(false);
            return;
        }

        // Macros are safe to substitute here: the enclosing scope is active.
        String caseValue = MacroContext.isActive()
                ? MacroCommandEntry.substituteMacros(rawValue)
                : rawValue;

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@case " + caseValue);
        }

        // Match only if no earlier case in this switch already matched
        String switchValue = MacroContext.getSwitchValue();
        boolean alreadyMatched = MacroContext.isSwitchMatched();
        
        // Exact, case-sensitive string comparison. Once a case has matched, a later case with the
        // same value still pushes false, so at most one branch runs and there is no fall-through.
        // With switch value "1" and two "@case 1" entries, only the first is active.
        if (!alreadyMatched && caseValue.equals(switchValue)) {
            MacroContext.markSwitchMatched();
            MacroContext.pushIf(true);
        } else {
            MacroContext.pushIf(false);
        }
    }
}
