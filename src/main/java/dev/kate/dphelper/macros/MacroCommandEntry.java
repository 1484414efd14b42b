package dev.kate.dphelper.macros;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;

import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * A macro command entry that supports $(var) substitution at runtime.
 *
 * At execution time:
 * 1. Substitute $(name) with values from the current MacroContext scope
 *    (unknown names become an empty string).
 * 2. Skip the line if a return has fired or an enclosing if/unless branch
 *    is false.
 * 3. Parse the substituted line with the vanilla dispatcher and enqueue it
 *    at the front of the command queue.
 */
public class MacroCommandEntry implements CommandFunction.Entry {

    /** Matches $(name); the name runs up to the first closing paren. */
    private static final Pattern MACRO_PATTERN = Pattern.compile("\\$\\(([^)]+)\\)");

    private final String macroLine;

    public MacroCommandEntry(String macroLine) {
        this.macroLine = macroLine;
    }

    @Override
    public void m_142134_(@Nonnull ServerFunctionManager manager,
                       @Nonnull CommandSourceStack source,
                       @Nonnull Deque<ServerFunctionManager.QueuedCommand> queuedCommands,
                       int maxDepth, int depth,
                       @Nullable ServerFunctionManager.TraceCallbacks callbacks) {
        // Substitute $(var) references first.
        String substituted = substituteMacros(macroLine);
        // Respect active return-signal frame: if the enclosing function has
        // already exited via return N, skip without executing or enqueuing.
        if (ReturnSignal.isSet()) return;
        // Respect active if-frame: if any ancestor if/unless branch is false,
        // skip the command before tracing or enqueuing.
        if (MacroContext.shouldSkip()) return;
        // Tracing comes after the skip checks, so skipped lines never appear in the trace.
        if (callbacks != null) {
            callbacks.m_142256_(depth, substituted);
        }
        // Parse through the vanilla dispatcher so execute-if/unless, nested run,
        // and similar context-modifying commands see the full token stream.
        ParseResults<CommandSourceStack> parse = source.m_81377_().m_129892_()
            .m_82094_().parse(new StringReader(substituted), source);
        // addFirst makes this command run next, ahead of entries that were already queued.
        queuedCommands.addFirst(new ServerFunctionManager.QueuedCommand(
            source, depth, new CommandFunction.CommandEntry(parse)));
    }

    /**
     * Replaces each $(name) with its value from the innermost scope. Unknown names become "". For
     * example, "say $(id)" with id=25 gives "say 25". With no active scope, every reference
     * becomes "".
     */
    static String substituteMacros(String line) {
        Matcher matcher = MACRO_PATTERN.matcher(line);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = MacroContext.get(key);
            if (value == null) value = "";
            // quoteReplacement makes "$" and "\" inside values appear literally, instead of being
            // read as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
