package dev.kate.dphelper.macros;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Thread-local scope stack for macro variable substitution.
 *
 * Each {@code function ... with} call pushes a new scope; nested calls
 * (calling another macro from inside a macro) push additional scopes,
 * and popping returns to the outer scope. This keeps nested macro args
 * isolated.
 */
public class MacroContext {

    /** Stack of scopes - each scope is a Map<String, String>. */
    private static final ThreadLocal<Deque<Map<String, String>>> STACK =
        ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Stores a shallow copy, so later changes to the passed map and to the pushed scope do not
     * affect each other.
     */
    public static void push(Map<String, String> vars) {
        STACK.get().push(new HashMap<>(vars));
    }

    public static void pop() {
        Deque<Map<String, String>> stack = STACK.get();
        // Popping an empty stack is a no-op, so an unmatched pop never throws.
        if (!stack.isEmpty()) {
            stack.pop();
        }
    }

    /**
     * Look up a variable by name in the innermost scope, or null if no
     * scope is active or the name is not set.
     */
    @Nullable
    public static String get(String key) {
        Deque<Map<String, String>> stack = STACK.get();
        if (stack.isEmpty()) return null;
        // Only the innermost scope is consulted; outer scopes are never searched. A nested call
        // sees only the variables that were passed or copied into its own frame.
        return stack.peek().get(key);
    }

    /**
     * Set a variable in the innermost active scope.
     *
     * If the scope stack is empty, this auto-opens a baseline frame so
     * code running outside a {@code function ... with} call can use {@code @var}.
     * The auto-opened frame stays on the stack until popped.
     */
    public static void set(String key, String value) {
        ensureActive();
        // ensureActive guarantees that peek() is non-null here.
        STACK.get().peek().put(key, value);
    }

    /** True if at least one scope is currently pushed. */
    public static boolean isActive() {
        return !STACK.get().isEmpty();
    }

    /**
     * Open an empty baseline frame if the stack is currently empty.
     * Idempotent - no-op if already active.
     */
    public static void ensureActive() {
        if (!isActive()) {
            push(new HashMap<>());
        }
    }

    /**
     * Returns the innermost scope map itself (not a copy).
     * Used by MacroCallEntry to inject the current scope into a called function's frame.
     * Returns empty map if no scope is active.
     */
    public static Map<String, String> currentScope() {
        Deque<Map<String, String>> stack = STACK.get();
        if (stack.isEmpty()) return Collections.emptyMap();
        // This is the live map, so a caller that mutates it changes the active scope.
        // MacroContext.push copies it before nesting.
        return stack.peek();
    }

    // -------------------------------------------------------------------------
    // if/unless stack
    // -------------------------------------------------------------------------

    private static final ThreadLocal<Deque<Boolean>> IF_STACK =
        ThreadLocal.withInitial(ArrayDeque::new);

    /** Push the result of a condition evaluation onto the if-result stack. */
    public static void pushIf(boolean condition) {
        // Every pushIf needs a matching popIf, or later commands stay gated by this result.
        IF_STACK.get().push(condition);
    }

    /** Pop one level from the if-result stack. */
    public static void popIf() {
        Deque<Boolean> stack = IF_STACK.get();
        if (!stack.isEmpty()) {
            stack.pop();
        }
    }

    /** Flip the top entry (converts {@code else} into the opposite branch). */
    public static void flipIf() {
        Deque<Boolean> stack = IF_STACK.get();
        if (!stack.isEmpty()) {
            // On an empty stack this does nothing, so a stray else has no effect.
            boolean current = stack.pop();
            stack.push(!current);
        }
    }

    /**
     * Returns {@code true} if ANY ancestor if/unless frame is false,
     * meaning the current command should be skipped.
     */
    public static boolean shouldSkip() {
        Deque<Boolean> stack = IF_STACK.get();
        // An empty stack yields false, so commands outside any if/unless always run.
        for (Boolean b : stack) {
            if (!b) return true;
        }
        return false;
    }

    /**
     * Clears the if-result stack. Called at function boundaries so that
     * if/unless frames don't leak between functions.
     */
    public static void clearIfStack() {
        IF_STACK.get().clear();
    }

    /** Number of open if/unless frames. */
    public static int ifDepth() {
        return IF_STACK.get().size();
    }

    /** Pops if/unless frames until only {@code depth} are left. */
    public static void trimIfStack(int depth) {
        while (IF_STACK.get().size() > depth) IF_STACK.get().pop();
    }

    // -------------------------------------------------------------------------
    // @switch stack
    // -------------------------------------------------------------------------

    private static final class SwitchFrame {
        /**
         * Holds the switched-on value and whether a case has already matched. Only matched changes
         * after construction.
         */
        final String value;
        boolean matched;
        SwitchFrame(String value) {
            this.value = value;
            this.matched = false;
        }
    }

    /**
     * Kept per thread like the other stacks, so each thread's switches are independent.
     */
    private static final ThreadLocal<Deque<SwitchFrame>> SWITCH_STACK =
        ThreadLocal.withInitial(ArrayDeque::new);

    /** Push a new switch frame with the given switch value. */
    public static void pushSwitch(String value) {
        SWITCH_STACK.get().push(new SwitchFrame(value));
    }

    /** Pop the innermost switch frame. */
    public static void popSwitch() {
        Deque<SwitchFrame> stack = SWITCH_STACK.get();
        if (!stack.isEmpty()) stack.pop();
    }

    /** Returns the value of the innermost switch frame, or "" if none active. */
    public static String getSwitchValue() {
        Deque<SwitchFrame> stack = SWITCH_STACK.get();
        // A lookup with no active switch returns "", not null.
        if (stack.isEmpty()) return "";
        return stack.peek().value;
    }

    /** Returns {@code true} if the innermost switch frame has already matched. */
    public static boolean isSwitchMatched() {
        Deque<SwitchFrame> stack = SWITCH_STACK.get();
        if (stack.isEmpty()) return false;
        return stack.peek().matched;
    }

    /** Mark the innermost switch frame as matched (so subsequent `case`s are skipped). */
    public static void markSwitchMatched() {
        Deque<SwitchFrame> stack = SWITCH_STACK.get();
        // Does nothing when no switch is open.
        if (!stack.isEmpty()) stack.peek().matched = true;
    }

    /** Clear the switch stack. Called at function boundaries. */
    public static void clearSwitchStack() {
        SWITCH_STACK.get().clear();
    }

    /** Number of open switch frames. */
    public static int switchDepth() {
        return SWITCH_STACK.get().size();
    }

    /** Pops switch frames until only {@code depth} are left. */
    public static void trimSwitchStack(int depth) {
        while (SWITCH_STACK.get().size() > depth) SWITCH_STACK.get().pop();
    }
}
