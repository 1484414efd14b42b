// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier;

/** Read-only view of a string with a cursor. */
public interface ImmutableStringReader {
    /** The whole input. */
    String getString();

    /** Number of characters from the cursor to the end. */
    int getRemainingLength();

    /** Length of the whole input. */
    int getTotalLength();

    /** Current position in the input. */
    int getCursor();

    /** The part of the input before the cursor. */
    String getRead();

    /** The part of the input from the cursor on. */
    String getRemaining();

    /** True if at least {@code length} more characters can be read. */
    boolean canRead(int length);

    /** True if at least one more character can be read. */
    boolean canRead();

    /** The character at the cursor. */
    char peek();

    /** The character {@code offset} places after the cursor. */
    char peek(int offset);
}
