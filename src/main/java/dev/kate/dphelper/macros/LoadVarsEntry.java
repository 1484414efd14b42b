package dev.kate.dphelper.macros;

import java.util.Deque;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents an {@code @load <namespace>} directive in a {@code .mcfunction} file.
 * <p>
 * When executed, loads all vars from the given namespace in persistent storage
 * and puts them into the current {@link MacroContext}. This effectively inlines
 * the saved variable key-value pairs as macros that can be used in subsequent
 * command lines.
 */
public class LoadVarsEntry implements CommandFunction.Entry {

    private final String rawNamespace;

    public LoadVarsEntry(String rawNamespace) {
        this.rawNamespace = rawNamespace;
    }

    @Override
    public void m_142134_(
            @Nonnull ServerFunctionManager manager,
            @Nonnull CommandSourceStack source,
            @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
            int maxDepth,
            int depth,
            @Nullable ServerFunctionManager.TraceCallbacks callbacks) {

        if (ReturnSignal.isSet()) return;
        // In a skipped scope nothing is loaded and the namespace is not substituted.
        if (MacroContext.shouldSkip()) return;

        String namespace = MacroContext.isActive()
                ? MacroCommandEntry.substituteMacros(rawNamespace)
                : rawNamespace;

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@load " + namespace);
        }

        // The context is activated even when the namespace holds no vars.
        MacroContext.ensureActive();
        VarManager varMgr = VarManager.get(source.m_81377_());
        Map<String, String> vars = varMgr.getAll(new ResourceLocation(namespace).toString());
        // Stored values overwrite existing macros of the same name, and macros not in the
        // namespace are left as they are. Values reflect storage at the moment this entry runs.
        for (Map.Entry<String, String> entry : vars.entrySet()) {
            MacroContext.set(entry.getKey(), entry.getValue());
        }
    }
}
