/*
 * Function entry that opens a switch block by pushing a switch value and a false if-state onto
 * MacroContext, after resolving macros in its stored value when a macro context is active.
 */
package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

public class SwitchEntry implements CommandFunction.Entry {

    private final String rawValue;

    public SwitchEntry(String rawValue) {
        this.rawValue = rawValue;
    }

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager, @Nonnull CommandSourceStack source,
            @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands, int maxDepth, int depth,
            @Nullable ServerFunctionManager.TraceCallbacks callbacks) {

        // Under a set ReturnSignal, nothing is pushed at all.
        if (ReturnSignal.isSet())
            return;

        // When skipping, it still pushes an empty switch value and a false if-state, so the same
        // two frames are pushed as in the normal path.
        if (MacroContext.shouldSkip()) {
            MacroContext.pushSwitch("");
            MacroContext.pushIf(false);
            return;
        }

        String value = MacroContext.isActive()
                ? MacroCommandEntry.substituteMacros(rawValue)
                : rawValue;

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@switch " + value);
        }

        // The false if-state is pushed after the switch value, on top of it.
        MacroContext.pushSwitch(value);
        MacroContext.pushIf(false);
    }
}
