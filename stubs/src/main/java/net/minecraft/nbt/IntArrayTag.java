// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * An array of ints, written in SNBT as {@code [I;1,2,3,4]}. Seen as a list its elements are
 * {@link IntTag}s; any number tag may be stored into it and is converted by a Java cast.
 */
public final class IntArrayTag extends CollectionTag<IntTag> {
    private int[] data;

    /** Wraps {@code data} (not copied). */
    public IntArrayTag(int[] data) {
        this.data = data;
    }

    /** Returns the backing array (not copied). */
    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public IntTag get(int index) {
        return IntTag.valueOf(data[index]);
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
        data[index] = number.getAsInt();
        return true;
    }

    @Override
    public boolean addTag(int index, Tag tag) {
        if (!(tag instanceof NumericTag number)) {
            return false;
        }
        int[] grown = new int[data.length + 1];
        System.arraycopy(data, 0, grown, 0, index);
        grown[index] = number.getAsInt();
        System.arraycopy(data, index, grown, index + 1, data.length - index);
        data = grown;
        return true;
    }

    @Override
    public IntTag remove(int index) {
        IntTag old = get(index);
        int[] shrunk = new int[data.length - 1];
        System.arraycopy(data, 0, shrunk, 0, index);
        System.arraycopy(data, index + 1, shrunk, index, data.length - index - 1);
        data = shrunk;
        return old;
    }

    @Override
    public byte getElementType() {
        return TAG_INT;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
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
        return o instanceof IntArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
