package dev.kate.dphelper.util;

/**
 * Tracks the per-thread nesting depth of function execution.
 * <p>
 * {@link #enter()} increases the depth, {@link #leave()} decreases it
 * without going below zero.
 */
public final class FunctionExecutionTracker {

    /**
     * Depth is per thread, so execution on another thread does not count here.
     */
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private FunctionExecutionTracker() {}

    public static void enter() {
        DEPTH.set(DEPTH.get() + 1);
    }

    /**
     * An unmatched leave keeps depth at zero, and the next enter counts from one again.
     */
    public static void leave() {
        int next = DEPTH.get() - 1;
        DEPTH.set(Math.max(next, 0));
    }

    public static boolean isInsideExecution() {
        return DEPTH.get() > 0;
    }
}
