/*
 * Runs one macro call line: it substitutes $(var) references and traces the line. A bare function
 * id is run directly through the function manager; any other line goes to the command dispatcher,
 * with a trailing "run X" rewritten to "run function X". The caller's scope is pushed as a fresh
 * copy and popped in finally, so the callee sees the caller's vars but its writes stay in its own
 * frame.
 */
package dev.kate.dphelper.macros;

import java.util.Deque;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerFunctionManager;

/**
 * A single-line macro call like {@code test2}, {@code test2 id=25}, or
 * {@code execute as @a run test2}.
 *
 * Uses Mojang's command dispatcher (via Commands.performPrefixedCommand)
 * for uniformity with the rest of the interpreter.
 */
public class MacroCallEntry implements CommandFunction.Entry {

    private final String rawLine;

    public MacroCallEntry(String rawLine) {
        this.rawLine = rawLine;
    }

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager,
                       @Nonnull CommandSourceStack source,
                       @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
                       int maxDepth, int depth,
                       @Nullable ServerFunctionManager.TraceCallbacks callbacks) {
        // Like every other entry, a call after a fired return or in a skipped branch does nothing.
        if (ReturnSignal.isSet() || MacroContext.shouldSkip()) return;
        String resolved = MacroCommandEntry.substituteMacros(rawLine);

        if (callbacks != null) {
            callbacks.m_142256_(depth, "^" + resolved);
        }

        Map<String, String> currentVars = MacroContext.currentScope();
        String trimmed = resolved.trim();

        // A bare id must parse as a resource location and have no space, so "test2" runs directly,
        // while "test2 id=25" goes to the dispatcher.
        boolean isBareFunctionId = ResourceLocation.m_135820_(trimmed) != null
                && !trimmed.contains(" ");

        MacroContext.push(currentVars);
        try {
            if (isBareFunctionId) {
                ResourceLocation id = ResourceLocation.m_135820_(trimmed);
                if (id == null) return;
                Optional<CommandFunction> fn = source.m_81377_().m_129890_().m_136118_(id);
                // An unknown function id ends the call quietly, and the finally block still pops
                // the pushed frame.
                if (fn.isEmpty()) return;
                source.m_81377_().m_129890_().m_136112_(fn.get(), source);
            } else {
                // The last " run " is used, and 5 is its length. For example, "execute as @a run
                // test2" gives the prefix "execute as @a run " and the funcId "test2", which are
                // dispatched as "execute as @a run function test2".
                int runIndex = trimmed.lastIndexOf(" run ");
                if (runIndex >= 0) {
                    String prefix = trimmed.substring(0, runIndex + 5);
                    String funcId = trimmed.substring(runIndex + 5).trim();
                    String fullCommand = prefix + "function " + funcId;
                    source.m_81377_().m_129892_().m_230957_(source, fullCommand);
                } else {
                    source.m_81377_().m_129892_().m_230957_(source, trimmed);
                }
            }
        } finally {
            MacroContext.pop();
        }
    }
}
