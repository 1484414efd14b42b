// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * An array of longs, written in SNBT as {@code [L;1L,2L]}. Seen as a list its elements are
 * {@link LongTag}s; any number tag may be stored into it and is converted by a Java cast.
 */
public final class LongArrayTag extends CollectionTag<LongTag> {
    private long[] data;

    /** Wraps {@code data} (not copied). */
    public LongArrayTag(long[] data) {
        this.data = data;
    }

    /** Returns the backing array (not copied). */
    public long[] getAsLongArray() {
        return data;
    }

    @Override
    public LongTag get(int index) {
        return LongTag.m_128882_(data[index]);
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public boolean setTag(int index, Tag tag) {
        if (!(tag instanceof NumericTag number)) {
            return false;
        }
        data[index] = number.m_7046_();
        return true;
    }

    @Override
    public boolean addTag(int index, Tag tag) {
        if (!(tag instanceof NumericTag number)) {
            return false;
        }
        long[] grown = new long[data.length + 1];
        System.arraycopy(data, 0, grown, 0, index);
        grown[index] = number.m_7046_();
        System.arraycopy(data, index, grown, index + 1, data.length - index);
        data = grown;
        return true;
    }

    @Override
    public LongTag remove(int index) {
        LongTag old = get(index);
        long[] shrunk = new long[data.length - 1];
        System.arraycopy(data, 0, shrunk, 0, index);
        System.arraycopy(data, index + 1, shrunk, index, data.length - index - 1);
        data = shrunk;
        return old;
    }

    @Override
    public byte getElementType() {
        return TAG_LONG;
    }

    @Override
    public byte m_7060_() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(get(i));
        }
        return out.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
