package dev.kate.dphelper.macros;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Wraps any other {@link CommandFunction.Entry} and gates its execution
 * on the current {@link ReturnSignal}, {@link BreakSignal} and if/unless state.
 *
 * When a {@code return N} fires during function execution, the current
 * function frame's signal flag is set. Every entry already sitting in the
 * {@code queuedCommands} deque still passes through the tick loop,
 * but the actual command body should be skipped. This wrapper checks the
 * flags at dispatch time and either delegates or silently drops the work.
 */
public class ReturnAwareEntry implements CommandFunction.Entry {

    /**
     * The wrapped entry, which runs only when every gate below passes.
     */
    private final CommandFunction.Entry delegate;

    public ReturnAwareEntry(CommandFunction.Entry delegate) {
        this.delegate = delegate;
    }

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager,
                           @Nonnull CommandSourceStack source,
                           @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
                           int maxDepth, int depth,
                           @Nullable ServerFunctionManager.TraceCallbacks callbacks) throws CommandSyntaxException {
        // If a `return N` has fired in the current (top) frame, skip all
        // subsequent work wrapped by this entry.
        if (ReturnSignal.isSet()) return;
        // Also respect the break signal: a break inside a @while or @for body
        // should skip any remaining commands in that body without running them.
        if (BreakSignal.isSet()) return;
        // Respect @if/@switch stack: skip this entry if any ancestor branch was
        // false.
        if (MacroContext.shouldSkip()) return;
        // The entry runs only when no return or break is pending and every if/unless frame is
        // true.
        delegate.m_142134_(manager, source, queuedCommands, maxDepth, depth, callbacks);
    }
}
