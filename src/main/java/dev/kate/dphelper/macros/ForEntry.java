package dev.kate.dphelper.macros;

import java.util.Deque;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a {@code @for} loop entry in a {@code .mcfunction} file.
 * <p>
 * Iterates over an integer range from {@code start} to {@code end}, optionally
 * incrementing by {@code step} (defaults to 1 if low {@code <= } high, -1 if
 * low {@code > } high). On each iteration, the loop variable is set in
 * {@link MacroContext} and the body commands (up to {@code @endfor}) are
 * re-queued via {@link ServerFunctionManager.QueuedCommand}.
 * <p>
 * Safety: iterations are capped at {@link #MAX_ITERATIONS} (65536).
 * <p>
 * The loop variable persists after the loop ends (it is a regular macro).
 */
public class ForEntry implements CommandFunction.Entry {

    private static final Logger LOGGER = LoggerFactory.getLogger("DPHelper");

    /** Maximum number of iterations before the loop is forcibly broken. */
    public static final int MAX_ITERATIONS = 65536;

    private final String varName;
    private final String rawStart;
    private final String rawEnd;
    private final String rawStep;
    private final List<CommandFunction.Entry> bodyEntries;

    // State carried across re-invocations
    private final boolean initialized;
    /**
     * Set only by the private constructor. In a fresh entry these stay 0 and are ignored because
     * initialized is false.
     */
    private final int currentValue;
    private final int endValue;
    private final int stepValue;
    private final int iteration;

    /**
     * Creates a fresh {@code @for} loop (first invocation).
     *
     * @param varName      The loop variable name (without {@code $}).
     * @param rawStart     The raw start value string (may contain macros).
     * @param rawEnd       The raw end value string (may contain macros).
     * @param rawStep      The raw step value string (may contain macros), or {@code null} for auto-step.
     * @param bodyEntries  The body entries to execute each iteration.
     */
    public ForEntry(String varName, String rawStart, String rawEnd, String rawStep, List<CommandFunction.Entry> bodyEntries) {
        // Bounds are stored unresolved so macros in them are read when the loop first executes,
        // not when the entry is built.
        this.varName      = varName;
        this.rawStart     = rawStart;
        this.rawEnd       = rawEnd;
        this.rawStep      = rawStep;
        this.bodyEntries  = bodyEntries;
        this.initialized  = false;
        this.currentValue = 0;
        this.endValue     = 0;
        this.stepValue    = 0;
        this.iteration    = 0;
    }

    /**
     * Creates a re-queued {@code @for} loop entry with pre-computed state.
     *
     * @param varName       The loop variable name.
     * @param bodyEntries   The body entries.
     * @param currentValue  The current loop variable value.
     * @param endValue      The resolved end value.
     * @param stepValue     The resolved step value.
     * @param iteration     The current iteration count.
     */
    private ForEntry(String varName, List<CommandFunction.Entry> bodyEntries,
                     int currentValue, int endValue, int stepValue, int iteration) {
        this.varName      = varName;
        // The raw strings are read only when initialized is false, so these nulls are never
        // dereferenced.
        this.rawStart     = null; // already resolved
        this.rawEnd       = null; // already resolved
        this.rawStep      = null; // already resolved
        this.bodyEntries  = bodyEntries;
        this.initialized  = true;
        this.currentValue = currentValue;
        this.endValue     = endValue;
        this.stepValue    = stepValue;
        this.iteration    = iteration;
    }

    // ────────────────────────────────────────────────────────────────────────
    //  CommandFunction.Entry
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Executes one iteration of the loop, or initialises it on first call.
     *
     * @param manager        The invoking {@link ServerFunctionManager}.
     * @param source         The source {@link CommandSourceStack}.
     * @param queuedCommands The pending command queue.
     * @param maxDepth       Maximum remaining command-chain depth.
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

        // If we're inside a skipped scope/loop, bail (the loop never ran)
        if (MacroContext.shouldSkip()) return;

        // Check if @break was signalled from a previous iteration/body
        if (BreakSignal.isSet()) {
            // Clearing consumes the break for this loop only, so an outer loop keeps running.
            // Since this check runs after the whole body, a @break never cuts short the body
            // entries queued after it.
            BreakSignal.clear();
            return; // do NOT re-queue - loop is terminated
        }

        // Safety: prevent infinite loops
        if (iteration >= MAX_ITERATIONS) {
            // Iteration counts completed passes, so at most 65536 bodies run (iterations 0 to
            // 65535). The cap is checked before the range check.
            LOGGER.warn("DPHelper: @for loop exceeded {} iterations, breaking. Variable: {}",
                    MAX_ITERATIONS, varName);
            return;
        }

        int curVal;
        int endVal;
        int stepVal;

        if (!initialized) {
            // ── First invocation ──────────────────────────────────────────
            String startStr = MacroContext.isActive()
                    ? MacroCommandEntry.substituteMacros(rawStart) : rawStart;
            String endStr = MacroContext.isActive()
                    ? MacroCommandEntry.substituteMacros(rawEnd) : rawEnd;

            // Surrounding whitespace is trimmed and a leading sign is accepted ("+3" and "-3"
            // parse). Text that is non-numeric, empty or beyond int range makes the loop run zero
            // times.
            try {
                curVal = Integer.parseInt(startStr.trim());
                endVal = Integer.parseInt(endStr.trim());
            } catch (NumberFormatException e) {
                LOGGER.warn("DPHelper: @for loop has non-integer start/end: {} to {}", startStr, endStr);
                return; // loop doesn't run
            }

            // Resolve step
            if (rawStep != null && !rawStep.isEmpty()) {
                // An empty step string counts as absent. With no step, the direction comes from
                // the bounds, so 5 to 1 gives step -1.
                String stepStr = MacroContext.isActive()
                        ? MacroCommandEntry.substituteMacros(rawStep) : rawStep;
                try {
                    stepVal = Integer.parseInt(stepStr.trim());
                } catch (NumberFormatException e) {
                    LOGGER.warn("DPHelper: @for loop has non-integer step: {}", stepStr);
                    return;
                }
            } else {
                // Auto-step: ascending if start <= end, descending if start > end
                stepVal = curVal <= endVal ? 1 : -1;
            }

            // Prevent zero step (infinite loop guard at the range check)
            if (stepVal == 0) {
                // Only an explicit step can be 0, because the auto-step is always 1 or -1. A zero
                // step would keep the range check true on every pass.
                LOGGER.warn("DPHelper: @for loop has step of 0, breaking. Variable: {}", varName);
                return;
            }
        } else {
            // ── Re-invocation ─────────────────────────────────────────────
            curVal = currentValue;
            endVal = endValue;
            stepVal = stepValue;
        }

        // ── Range check ──────────────────────────────────────────────────
        boolean inRange;
        // A step pointing away from end runs nothing. For example, 1 to 10 with step -1 fails 1 >=
        // 10 immediately. With 0 to 10 step 3 the values are 0, 3, 6, 9, and 12 stops the loop.
        if (stepVal > 0) {
            inRange = curVal <= endVal;
        } else {
            inRange = curVal >= endVal;
        }

        // An empty range sets no variable and emits no trace.
        if (!inRange) return; // done iterating

        if (callbacks != null) {
            callbacks.m_142256_(depth, "@for " + varName + " = " + curVal
                    + " (end=" + endVal + ", step=" + stepVal + ", iteration=" + iteration + ")");
        }

        // ── Set loop variable in MacroContext ────────────────────────────
        MacroContext.ensureActive();
        // Set before the body is queued, so the body sees the current value. After the loop the
        // variable keeps the last in-range value (9 in the step-3 example), never the value that
        // failed the check.
        MacroContext.set(varName, String.valueOf(curVal));

        // ── Re-queue: body entries + this ForEntry for next iteration ────
        // Compute next value
        int nextVal = curVal + stepVal;

        // Create the re-queued ForEntry with updated state
        ForEntry nextIteration = new ForEntry(
                varName, bodyEntries, nextVal, endVal, stepVal, iteration + 1);

        // Add body + this entry to the front of the queue (reverse order for correct execution)
        queuedCommands.addFirst(new ServerFunctionManager.QueuedCommand(source, depth, nextIteration));
        // nextIteration is added first and the body is added in reverse, so the queue front reads
        // body[0]..body[n-1] and then nextIteration. For a body [A, B] that gives A, B, For. All
        // entries reuse this source and depth.
        for (int i = bodyEntries.size() - 1; i >= 0; i--) {
            queuedCommands.addFirst(new ServerFunctionManager.QueuedCommand(source, depth, bodyEntries.get(i)));
        }
    }
}
