/*
 * Function entry that calls ReturnSignal.pushFrame() and does nothing else, ignoring every
 * argument it is given; a ReturnSignalClearEntry run later pops the frame it pushes.
 */
package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

public class ReturnSignalPushEntry implements CommandFunction.Entry {

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager, @Nonnull CommandSourceStack source,
            @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands, int maxDepth, int depth,
            @Nullable ServerFunctionManager.TraceCallbacks callbacks) {
        // No ReturnSignal, MacroContext or callbacks check here: the push always happens once the
        // entry is reached, keeping pushes and pops in step.
        ReturnSignal.pushFrame();
    }
}
