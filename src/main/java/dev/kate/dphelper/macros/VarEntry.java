/*
 * Function entry that assigns a variable in MacroContext, resolving macros in the value first when
 * a macro context is active. Entries built with a namespace also write the resolved value to the
 * server's VarManager, so it persists beyond MacroContext. Nothing happens while ReturnSignal is
 * set or MacroContext.shouldSkip() is true, and the trace callbacks, when present, receive an
 * "@var" or "@var!" line with the resolved value.
 */
package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerFunctionManager;

public class VarEntry implements CommandFunction.Entry {

    private final String name;
    private final String rawValue;
    private final boolean persist;
    private final String namespace;

    /**
     * Non-persistent form: namespace stays null and only MacroContext is updated.
     */
    public VarEntry(String name, String rawValue) {
        this.name = name;
        this.rawValue = rawValue;
        this.persist = false;
        this.namespace = null;
    }

    /**
     * Persistent form: the value is also stored in VarManager under this namespace.
     */
    public VarEntry(String namespace, String name, String rawValue) {
        this.name = name;
        this.rawValue = rawValue;
        this.persist = true;
        this.namespace = namespace;
    }

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager, @Nonnull CommandSourceStack source,
            @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands, int maxDepth, int depth,
            @Nullable ServerFunctionManager.TraceCallbacks callbacks) {

        if (ReturnSignal.isSet()) {
            return;
        }

        if (MacroContext.shouldSkip()) {
            return;
        }

        String resolvedValue = MacroContext.isActive()
                ? MacroCommandEntry.substituteMacros(rawValue)
                : rawValue;

        if (callbacks != null) {
            if (persist) {
                callbacks.m_142256_(depth, "@var! " + namespace + " " + name + " = " + resolvedValue);
            } else {
                callbacks.m_142256_(depth, "@var " + name + " = " + resolvedValue);
            }
        }

        // MacroContext is set in both forms, so a persisted variable is also usable by later
        // entries in the same context.
        MacroContext.set(name, resolvedValue);

        if (persist && namespace != null) {
            VarManager varMgr = VarManager.get(source.m_81377_());
            // The namespace goes through ResourceLocation so it matches VarCommand's form: "foo"
            // is stored as "minecraft:foo".
            varMgr.set(new ResourceLocation(namespace).toString(), name, resolvedValue);
        }
    }
}
