package dev.kate.dphelper.macros;

/**
 * Thread-local signal for {@code @break} directives in a {@code .mcfunction} file.
 * <p>
 * When a {@code @break} is encountered inside a {@code @for} loop, this signal is set.
 * The enclosing {@link ForEntry} checks this signal before processing the next
 * iteration and breaks out of the loop if set.
 */
public final class BreakSignal {

    /**
     * The flag is per thread and starts false. Once set it stays set on that thread until clear()
     * is called.
     */
    private static final ThreadLocal<Boolean> SIGNAL = ThreadLocal.withInitial(() -> false);

    private BreakSignal() {}

    public static void set() {
        SIGNAL.set(true);
    }

    public static boolean isSet() {
        return SIGNAL.get();
    }

    public static void clear() {
        SIGNAL.set(false);
    }
}
