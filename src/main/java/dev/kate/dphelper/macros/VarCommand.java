/*
 * Registers the /var command and implements its subcommands over the per-server VarManager store.
 * Each handler fetches the manager from the source's server, reads the namespace as a
 * ResourceLocation turned into a string, calls one VarManager method and reports the result. The
 * namespace text is therefore normalized: typing "foo" stores and looks up under "minecraft:foo",
 * the same form VarEntry writes persistent variables under. Each handler's return value is a count
 * or length rather than a plain success flag, and missing variables raise NOT_FOUND, while a
 * missing namespace on removal only reports an error.
 */
package dev.kate.dphelper.macros;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;

public class VarCommand {

    /**
     * Shared error thrown by getVar and removeVar when the namespace or key is absent.
     */
    private static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(
            Component.m_237113_("Variable not found"));

    /**
     * Suggests the namespaces currently stored in VarManager, read fresh on each suggestion
     * request.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_NAMESPACES = (ctx, builder) -> {
        VarManager mgr = VarManager.get(ctx.getSource().m_81377_());
        return SharedSuggestionProvider.m_82970_(mgr.getNamespaces(), builder);
    };

    /**
     * Builds one tree under the literal "var", with the m_6761_(2) requirement on the root, so it
     * applies to every subcommand. The "set" value argument is greedy, so it takes the rest of the
     * line including spaces, while keys are single words. Under "get" and "remove", a namespace
     * alone acts on the whole namespace and namespace plus key acts on one variable. Only "set"
     * has no namespace suggestions.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("var")
                        .requires(source -> source.m_6761_(2))

                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("namespace", ResourceLocationArgument.m_106984_())
                                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                                .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                                        .executes(VarCommand::setVar)))))

                        .then(Commands.m_82127_("get")
                                .then(Commands.m_82129_("namespace", ResourceLocationArgument.m_106984_())
                                        .suggests(SUGGEST_NAMESPACES)
                                        .executes(VarCommand::getNamespace)
                                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                                .executes(VarCommand::getVar))))

                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("namespace", ResourceLocationArgument.m_106984_())
                                        .suggests(SUGGEST_NAMESPACES)
                                        .executes(VarCommand::removeNamespace)
                                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                                .executes(VarCommand::removeVar))))

                        .then(Commands.m_82127_("list")
                                .executes(VarCommand::listNamespaces)
                                .then(Commands.m_82129_("namespace", ResourceLocationArgument.m_106984_())
                                        .suggests(SUGGEST_NAMESPACES)
                                        .executes(VarCommand::listVars))));
    }

    /**
     * Overwrites any existing value for the key and creates the namespace if needed; always
     * returns 1.
     */
    private static int setVar(CommandContext<CommandSourceStack> ctx) {
        VarManager mgr = VarManager.get(ctx.getSource().m_81377_());
        String namespace = ResourceLocationArgument.m_107011_(ctx, "namespace").toString();
        String key = StringArgumentType.getString(ctx, "key");
        String value = StringArgumentType.getString(ctx, "value");
        mgr.set(namespace, key, value);
        // Changes are reported with true as the second argument, plain reads with false.
        ctx.getSource().m_288197_(() -> Component.m_237113_("Set " + namespace + "." + key + " = \"" + value + "\""),
                true);
        return 1;
    }

    /**
     * Throws NOT_FOUND when either the namespace or the key is missing, since VarManager.get
     * returns null for both.
     */
    private static int getVar(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        VarManager mgr = VarManager.get(ctx.getSource().m_81377_());
        String namespace = ResourceLocationArgument.m_107011_(ctx, "namespace").toString();
        String key = StringArgumentType.getString(ctx, "key");
        String value = mgr.get(namespace, key);
        if (value == null) {
            throw NOT_FOUND.create();
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_(namespace + "." + key + " = \"" + value + "\""),
                false);
        // Returns the value's length, so "hello" gives 5 and an empty stored value gives 0, the
        // same as an empty namespace listing.
        return value.length();
    }

    /**
     * An unknown namespace is treated as empty because getAll returns an empty map for it; returns
     * the number of variables listed, or 0.
     */
    private static int getNamespace(CommandContext<CommandSourceStack> ctx) {
        VarManager mgr = VarManager.get(ctx.getSource().m_81377_());
        String namespace = ResourceLocationArgument.m_107011_(ctx, "namespace").toString();
        Map<String, String> all = mgr.getAll(namespace);
        if (all.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Namespace " + namespace + " is empty"), false);
            return 0;
        }

        StringBuilder sb = new StringBuilder("Variables in " + namespace + ":\n");
        // Entries come out in insertion order, since VarManager keeps LinkedHashMaps.
        for (var entry : all.entrySet()) {
            sb.append("  ").append(entry.getKey())
                    .append(" = \"").append(entry.getValue()).append("\"\n");
        }
        // trim() drops the final newline, and also any leading or trailing whitespace inside the
        // first key or last value.
        String msg = sb.toString().trim();
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return all.size();
    }

    /**
     * Removing the last key also drops its namespace inside VarManager.remove.
     */
    private static int removeVar(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        VarManager mgr = VarManager.get(ctx.getSource().m_81377_());
        String namespace = ResourceLocationArgument.m_107011_(ctx, "namespace").toString();
        String key = StringArgumentType.getString(ctx, "key");
        if (!mgr.remove(namespace, key)) {
            throw NOT_FOUND.create();
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("Removed " + namespace + "." + key), true);
        return 1;
    }

    /**
     * Unlike removeVar, a missing namespace sends an error message and returns 0 instead of
     * throwing.
     */
    private static int removeNamespace(CommandContext<CommandSourceStack> ctx) {
        VarManager mgr = VarManager.get(ctx.getSource().m_81377_());
        String namespace = ResourceLocationArgument.m_107011_(ctx, "namespace").toString();
        if (mgr.removeNamespace(namespace)) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Removed namespace " + namespace), true);
            return 1;
        }
        ctx.getSource().m_81352_(Component.m_237113_("Namespace not found"));
        return 0;
    }

    /**
     * Returns the number of namespaces; each line shows its key count from getKeys.
     */
    private static int listNamespaces(CommandContext<CommandSourceStack> ctx) {
        VarManager mgr = VarManager.get(ctx.getSource().m_81377_());
        Set<String> namespaces = mgr.getNamespaces();
        if (namespaces.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("No variable namespaces defined"), false);
            return 0;
        }

        StringBuilder sb = new StringBuilder("Variable namespaces:\n");
        for (String ns : namespaces) {
            sb.append("  ").append(ns)
                    .append(" (").append(mgr.getKeys(ns).size()).append(" vars)\n");
        }
        String msg = sb.toString().trim();
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return namespaces.size();
    }

    /**
     * Same output and return value as "get" with only a namespace.
     */
    private static int listVars(CommandContext<CommandSourceStack> ctx) {
        return getNamespace(ctx);
    }
}
