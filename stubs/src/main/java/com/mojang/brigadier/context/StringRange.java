// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier.context;

import com.mojang.brigadier.ImmutableStringReader;

/** A span of the input, from start (inclusive) to end (exclusive). */
public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** An empty range at one position. */
    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** The text this range covers in the reader's input. */
    public String get(ImmutableStringReader reader) {
        return reader.getString().substring(start, end);
    }

    public boolean isEmpty() {
        return start == end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringRange other && other.start == start && other.end == end;
    }

    @Override
    public int hashCode() {
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return "StringRange{start=" + start + ", end=" + end + "}";
    }
}
