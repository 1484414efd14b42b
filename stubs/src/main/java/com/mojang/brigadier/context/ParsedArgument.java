// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier.context;

/** The value an argument node parsed, with where it was in the input. */
public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = new StringRange(start, end);
        this.result = result;
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}
