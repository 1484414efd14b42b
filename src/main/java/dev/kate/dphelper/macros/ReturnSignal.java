package dev.kate.dphelper.macros;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Thread-local (per-function-frame) return signal.
 *
 * DP-style functions can set a return value with {@code return N}.
 *
 * Stack of (returnSet, returnValue) frames, so nested function calls don't
 * clobber the caller's pending return value.
 */
public final class ReturnSignal {

    private ReturnSignal() {}

    private static final ThreadLocal<Deque<int[]>> STACK = ThreadLocal.withInitial(() -> {
        // Start with a (false, 0) root frame so code running outside a macro call
        // still has somewhere to write.
        Deque<int[]> d = new ArrayDeque<>();
        // Each frame is {setFlag, value}, where setFlag is 1 once set() has run. The root frame
        // guarantees that peek() is never null.
        d.push(new int[]{0, 0});
        return d;
    });

    // The most-recently-popped frame's state.
    private static final ThreadLocal<int[]> LAST_POP = ThreadLocal.withInitial(() -> new int[]{0, 0});

    public static void set(int value) {
        // Writes into the innermost frame only, leaving the caller's pending return untouched.
        int[] frame = STACK.get().peek();
        frame[0] = 1;
        frame[1] = value;
    }

    public static boolean isSet() {
        return STACK.get().peek()[0] == 1;
    }

    public static int getValue() {
        return STACK.get().peek()[1];
    }

    public static void clear() {
        int[] frame = STACK.get().peek();
        frame[0] = 0;
        frame[1] = 0;
    }

    /** Push a new isolation frame. */
    public static void pushFrame() {
        STACK.get().push(new int[]{0, 0});
    }

    /**
     * Pop the current isolation frame. Also captures its (isSet, value) into
     * the LAST_POP slot so the caller of the function can retrieve the value
     * that was returned, even after the frame is gone.
     */
    public static void popFrame() {
        Deque<int[]> stack = STACK.get();
        int[] popped;
        // The root frame is never popped, so the stack always holds at least one frame.
        if (stack.size() > 1) {
            popped = stack.pop();
        } else {
            // Only the root frame is left: copy its state and reset it instead of popping.
            popped = new int[]{stack.peek()[0], stack.peek()[1]};
            clear();
        }
        int[] last = LAST_POP.get();
        last[0] = popped[0];
        last[1] = popped[1];
    }

    /** True if the most recent {@link #popFrame()} popped a frame that had set(). */
    public static boolean lastFrameReturned() {
        return LAST_POP.get()[0] == 1;
    }

    /** Value stored in the most-recently-popped frame. */
    public static int getLastFrameValue() {
        return LAST_POP.get()[1];
    }

    /** Reset to a single cleared root frame and clear the last-popped state. */
    public static void resetAll() {
        Deque<int[]> stack = STACK.get();
        // The root frame is recreated, so peek() stays non-null after a reset.
        stack.clear();
        stack.push(new int[]{0, 0});
        int[] last = LAST_POP.get();
        last[0] = 0;
        last[1] = 0;
    }
}
