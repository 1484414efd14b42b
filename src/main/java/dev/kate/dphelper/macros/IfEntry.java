package dev.kate.dphelper.macros;

import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

/**
 * Represents an {@code @if <condition>} directive in a {@code .mcfunction} file.
 * <p>
 * When executed:
 * <ol>
 *   <li>Substitutes macros in the condition string.</li>
 *   <li>Executes an {@code execute if <condition> run help} test command through
 *       the server's command handler.</li>
 *   <li>Pushes the condition result onto the if-stack so that subsequent directives
 *       ({@code @else}, {@code @endif}) know which branch is active.</li>
 * </ol>
 * <p>
 * <b>Note:</b> Conditions may contain {@code $(name)} macros. They are only substituted when
 * the enclosing scope is active and will be skipped if the scope is skipped.
 */
public class IfEntry implements CommandFunction.Entry {

    /** The raw condition string, may contain {@code $(name)} macros. */
    private final String rawCondition;

    /**
     * Kept raw so macros are substituted at execution time.
     */
    public IfEntry(String rawCondition) {
        this.rawCondition = rawCondition;
    }

    /**
     * Executes the {@code @if} directive.
     *
     * @param manager        The invoking {@link ServerFunctionManager}.
     * @param source         The source {@link CommandSourceStack}.
     * @param queuedCommands The pending command queue (unused).
     * @param maxDepth       Maximum remaining command-chain depth (unused).
     * @param depth          Current depth in the function hierarchy.
     * @param callbacks      Trace callback for logging.
     */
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

        // If we are inside a skipped scope, push a suppressed level and bail
        if (MacroContext.shouldSkip()) {
            // Neither substitutes nor runs the condition, so a skipped @if has no side effects. It
            // still pushes false to keep @else and @endif balanced.
            MacroContext.pushIf(false);
            return;
        }

        // Substitute macros in the condition (safe: we only reach here when active)
        String condition = MacroContext.isActive()
                ? MacroCommandEntry.substituteMacros(rawCondition)
                : rawCondition;

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@if " + condition);
        }

        // Build test command and execute it for verification of conditions
        boolean result;
        try {
            // The condition is inserted verbatim, e.g. "entity @s[tag=x]" becomes "execute if
            // entity @s[tag=x] run help". It runs with this function's source, and only a positive
            // return counts as true.
            String testCommand = "execute if " + condition + " run help";
            int ret = source.m_81377_()
                    .m_129892_()
                    .m_230957_(source, testCommand);
            result = ret > 0;
        } catch (Exception e) {
            // Any exception thrown while running the test becomes false instead of propagating. A
            // level is still pushed, so @else and @endif stay balanced.
            result = false;
        }

        MacroContext.pushIf(result);
    }
}
