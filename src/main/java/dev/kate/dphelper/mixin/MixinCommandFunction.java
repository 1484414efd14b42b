/*
 * Takes over the parsing of a function's lines whenever any line uses this mod's macro or
 * control-flow syntax. If no line does, the host's parser runs unchanged. The lines are trimmed
 * and scanned for markers, and dphelper$buildEntries then walks them. It folds each @while or @for
 * block into one entry that holds its own body, and it passes every other line to
 * dphelper$parseSingleLine. When returns, conditionals or loops appear, the top-level entries are
 * placed between a ReturnSignalPushEntry and a ReturnSignalClearEntry, and every non-control entry
 * is wrapped in a ReturnAwareEntry.
 */
package dev.kate.dphelper.mixin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;

import dev.kate.dphelper.macros.BreakEntry;
import dev.kate.dphelper.macros.CaseEntry;
import dev.kate.dphelper.macros.DefaultEntry;
import dev.kate.dphelper.macros.ElseEntry;
import dev.kate.dphelper.macros.EndIfEntry;
import dev.kate.dphelper.macros.EndSwitchEntry;
import dev.kate.dphelper.macros.ForEntry;
import dev.kate.dphelper.macros.IfEntry;
import dev.kate.dphelper.macros.LoadVarsEntry;
import dev.kate.dphelper.macros.MacroCallEntry;
import dev.kate.dphelper.macros.MacroCommandEntry;
import dev.kate.dphelper.macros.ReturnAwareEntry;
import dev.kate.dphelper.macros.ReturnEntry;
import dev.kate.dphelper.macros.ReturnSignalClearEntry;
import dev.kate.dphelper.macros.ReturnSignalPushEntry;
import dev.kate.dphelper.macros.SwitchEntry;
import dev.kate.dphelper.macros.VarEntry;
import dev.kate.dphelper.macros.WhileEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CommandFunction.class)
public class MixinCommandFunction {

    /**
     * Runs before the host's fromLines. Setting a return value on cir cancels the host's parsing,
     * so returning without one leaves vanilla parsing in place.
     */
    @Inject(method = "fromLines", at = @At("HEAD"), cancellable = true)
    private static void onFromLines(ResourceLocation id, CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, List<String> lines, CallbackInfoReturnable<CommandFunction> cir) {
        // hasSpecial decides whether to take over at all. The other three flags decide whether
        // return-signal wrapping is needed, so a function that only uses $, ^, @var or @load is
        // parsed here but not wrapped.
        boolean hasSpecial = false;
        boolean hasReturn = false;
        boolean hasIf = false;
        boolean hasLoop = false;
        // The host trims every line, so detection and parsing here see them trimmed too.
        lines = lines.stream().map(String::trim).toList();
        for (String line : lines) {
            // "@load" is detected without a trailing space, but dphelper$parseSingleLine only
            // handles "@load ".
            if (line.startsWith("$") || line.startsWith("^") || line.startsWith("@var") || line.startsWith("@if") || line.equals("@else") || line.equals("@endif") || line.startsWith("@load") || line.startsWith("@switch") || line.startsWith("@case") || line.equals("@default") || line.equals("@endswitch") || line.startsWith("@while") || line.equals("@endwhile") || line.startsWith("@for") || line.equals("@endfor") || line.equals("@break")) {
                hasSpecial = true;
            }
            // Switch markers count as conditionals here, but @else and @endif only set hasSpecial.
            if (line.startsWith("@if") || line.startsWith("@switch") || line.startsWith("@case") || line.equals("@default") || line.equals("@endswitch")) {
                hasIf = true;
            }
            if (line.startsWith("@while") || line.startsWith("@for") || line.equals("@break")) {
                hasLoop = true;
            }
            // Every line that becomes a ReturnEntry counts, e.g. "return 5", "return fail",
            // "return run ..." or "return $(v)".
            if (line.startsWith("return ")) {
                hasReturn = true;
                hasSpecial = true;
            }
            // Catches a return inside an execute chain, e.g. "execute if score ... run return 1".
            // Such a line does not start with "return ", so it is still parsed as an ordinary
            // command, but it turns wrapping on.
            if (line.contains(" run return ")) {
                hasReturn = true;
                hasSpecial = true;
            }
        }
        // No marker was found: cir is left untouched so the host builds the function itself.
        if (!hasSpecial) {
            return;
        }

        // The whole list is parsed as one range. Loop bodies are handled by recursion inside this
        // call.
        List<CommandFunction.Entry> entries = dphelper$buildEntries(lines, 0, lines.size(), dispatcher, source);

        if (hasReturn || hasIf || hasLoop) {
            // Control-flow entries run as-is; every other entry is skipped once a return has been signalled
            List<CommandFunction.Entry> wrapped = new ArrayList<>(entries.size() + 2);
            // Placed before the first entry, and ReturnSignalClearEntry after the last, so the
            // wrapped entries run between the two.
            wrapped.add(new ReturnSignalPushEntry());
            for (CommandFunction.Entry entry : entries) {
                // Uses the same type list as dphelper$wrapBodyEntries. A new control-flow entry
                // type must be added to both lists, or it will be wrapped as an ordinary entry.
                if (entry instanceof ReturnEntry || entry instanceof IfEntry || entry instanceof ElseEntry || entry instanceof EndIfEntry || entry instanceof SwitchEntry || entry instanceof CaseEntry || entry instanceof DefaultEntry || entry instanceof EndSwitchEntry || entry instanceof WhileEntry || entry instanceof ForEntry || entry instanceof BreakEntry) {
                    wrapped.add(entry);
                } else {
                    wrapped.add(new ReturnAwareEntry(entry));
                }
            }
            wrapped.add(new ReturnSignalClearEntry());
            entries = wrapped;
        }

        // Returning the built function here cancels the host's parser.
        cir.setReturnValue(new CommandFunction(id, entries.toArray(new CommandFunction.Entry[0])));
    }

    @Unique
    private static List<CommandFunction.Entry> dphelper$buildEntries(List<String> lines, int start, int end, CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source) {
        List<CommandFunction.Entry> entries = new ArrayList<>();

        int i = start;
        while (i < end) {
            String line = lines.get(i);

            // Blank lines and comments are skipped, as the host's own parser skips them.
            if (line.isEmpty() || line.startsWith("#")) {
                i++;
                continue;
            }

            if (line.startsWith("@while ")) {
                // Drops the seven characters of "@while " and keeps the rest as the raw condition
                // text.
                String condition = line.substring(7).trim();
                int depth = 1;
                int bodyStart = i + 1;
                int j = bodyStart;
                while (j < end && depth > 0) {
                    String inner = lines.get(j);
                    if (inner.startsWith("@while ")) {
                        depth++;
                    } else if (inner.equals("@endwhile")) {
                        depth--;
                    }
                    if (depth > 0) {
                        j++;
                    }
                }
                // The recursive call handles any loops nested in the body.
                List<CommandFunction.Entry> bodyEntries = dphelper$buildEntries(lines, bodyStart, j, dispatcher, source);
                // Bodies need their own wrapping, because the loop in onFromLines only wraps
                // top-level entries and never looks inside a WhileEntry or ForEntry.
                List<CommandFunction.Entry> wrappedBody = dphelper$wrapBodyEntries(bodyEntries);
                entries.add(new WhileEntry(condition, wrappedBody));
                // Resumes after the matching @endwhile. With no match, j equals end and the outer
                // loop stops.
                i = j + 1;
                continue;
            }

            if (line.startsWith("@for ")) {
                // The text after "@for " is split on whitespace into at most four used fields. For
                // example, "@for i 0 10 2" gives varName "i", start "0", end "10", step "2", while
                // "@for k 3" gives end "0" and a null step. Extra fields are ignored.
                String rest = line.substring(5).trim();
                String[] parts = rest.split("\\s+");
                String varName = parts.length > 0 ? parts[0] : "i";
                String rawStart = parts.length > 1 ? parts[1] : "0";
                String rawEnd = parts.length > 2 ? parts[2] : "0";
                String rawStep = parts.length > 3 ? parts[3] : null;

                int depth = 1;
                int bodyStart = i + 1;
                int j = bodyStart;
                // Same depth scan as for @while, but it counts only @for/@endfor.
                while (j < end && depth > 0) {
                    String inner = lines.get(j);
                    if (inner.startsWith("@for ")) {
                        depth++;
                    } else if (inner.equals("@endfor")) {
                        depth--;
                    }
                    if (depth > 0) {
                        j++;
                    }
                }
                List<CommandFunction.Entry> bodyEntries = dphelper$buildEntries(lines, bodyStart, j, dispatcher, source);
                List<CommandFunction.Entry> wrappedBody = dphelper$wrapBodyEntries(bodyEntries);
                entries.add(new ForEntry(varName, rawStart, rawEnd, rawStep, wrappedBody));
                i = j + 1;
                continue;
            }

            // Any other line, including @if and @switch markers, becomes exactly one entry.
            entries.add(dphelper$parseSingleLine(line, dispatcher, source));
            i++;
        }

        return entries;
    }

    @Unique
    private static List<CommandFunction.Entry> dphelper$wrapBodyEntries(List<CommandFunction.Entry> bodyEntries) {
        List<CommandFunction.Entry> wrapped = new ArrayList<>(bodyEntries.size());
        for (CommandFunction.Entry entry : bodyEntries) {
            if (entry instanceof ReturnEntry || entry instanceof IfEntry || entry instanceof ElseEntry || entry instanceof EndIfEntry || entry instanceof SwitchEntry || entry instanceof CaseEntry || entry instanceof DefaultEntry || entry instanceof EndSwitchEntry || entry instanceof WhileEntry || entry instanceof ForEntry || entry instanceof BreakEntry) {
                wrapped.add(entry);
            } else {
                wrapped.add(new ReturnAwareEntry(entry));
            }
        }
        return wrapped;
    }

    @Unique
    private static CommandFunction.Entry dphelper$parseSingleLine(String line, CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source) {
        if (line.startsWith("$")) {
            // Only the "$" is removed, so any text after it, including leading spaces, is passed
            // on unchanged.
            String macroLine = line.substring(1);
            return new MacroCommandEntry(macroLine);
        }
        if (line.startsWith("^")) {
            String functionId = line.substring(1).trim();
            return new MacroCallEntry(functionId);
        }
        if (line.startsWith("return ")) {
            // Keeps everything after "return ", e.g. "return run say hi" gives "run say hi".
            String arg = line.substring(7);
            return new ReturnEntry(arg);
        }
        if (line.startsWith("@var! ")) {
            // Form: @var! <namespace> <key>=<value>
            String rest = line.substring(6).trim();
            int spaceIdx = rest.indexOf(' ');
            if (spaceIdx > 0) {
                String namespace = rest.substring(0, spaceIdx);
                String keyValue = rest.substring(spaceIdx + 1).trim();
                int eqIdx = keyValue.indexOf('=');
                // eqIdx > 0 requires a non-empty key, so "=5" falls through to command parsing.
                // Only the first '=' splits, so the value may contain more '=' signs.
                if (eqIdx > 0) {
                    String key = keyValue.substring(0, eqIdx).trim();
                    String value = keyValue.substring(eqIdx + 1).trim();
                    return new VarEntry(namespace, key, value);
                }
            }
            // Without both a namespace and a key=value, the whole line, "@var!" included, is
            // parsed as a command.
            ParseResults<CommandSourceStack> parse = dispatcher.parse(new StringReader(line), source);
            return new CommandFunction.CommandEntry(parse);
        }
        if (line.startsWith("@var ")) {
            String rest = line.substring(5).trim();
            int eqIdx = rest.indexOf('=');
            // For example, "@var x = 3" gives key "x" and value "3".
            if (eqIdx > 0) {
                String key = rest.substring(0, eqIdx).trim();
                String value = rest.substring(eqIdx + 1).trim();
                return new VarEntry(key, value);
            }
            ParseResults<CommandSourceStack> parse = dispatcher.parse(new StringReader(line), source);
            return new CommandFunction.CommandEntry(parse);
        }
        if (line.startsWith("@if ")) {
            String condition = line.substring(4).trim();
            return new IfEntry(condition);
        }
        if (line.equals("@else")) {
            return new ElseEntry();
        }
        if (line.equals("@endif")) {
            return new EndIfEntry();
        }
        if (line.startsWith("@switch ")) {
            String value = line.substring(8).trim();
            return new SwitchEntry(value);
        }
        if (line.startsWith("@case ")) {
            String value = line.substring(6).trim();
            return new CaseEntry(value);
        }
        if (line.equals("@default")) {
            return new DefaultEntry();
        }
        if (line.equals("@endswitch")) {
            return new EndSwitchEntry();
        }
        if (line.equals("@break")) {
            return new BreakEntry();
        }
        if (line.startsWith("@load ")) {
            String namespace = line.substring(6).trim();
            return new LoadVarsEntry(namespace);
        }
        ParseResults<CommandSourceStack> parse = dispatcher.parse(new StringReader(line), source);
        return new CommandFunction.CommandEntry(parse);
    }
}
