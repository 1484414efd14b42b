// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

/**
 * One value of the game's tag format. Every tag compares by value ({@code equals}/{@code hashCode})
 * and prints itself as SNBT, the text form {@link TagParser} reads back, from {@code toString()}.
 */
public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    /** Matches any of the numeric types 1 to 6 in {@link CompoundTag#m_128425_}. */
    int TAG_ANY_NUMERIC = 99;

    /** Returns the type id, one of the {@code TAG_} constants. */
    byte m_7060_();

    /** Returns a deep copy. Immutable tags (numbers, strings) may return themselves. */
    Tag m_6426_();

    /** Returns a string tag's raw text, or the SNBT of any other tag. */
    default String getAsString() {
        return toString();
    }
}
