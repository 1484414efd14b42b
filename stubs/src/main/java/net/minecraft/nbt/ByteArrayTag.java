// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * An array of bytes, written in SNBT as {@code [B;1b,2b]}. Seen as a list its elements are
 * {@link ByteTag}s; any number tag may be stored into it and is converted by a Java cast.
 */
public final class ByteArrayTag extends CollectionTag<ByteTag> {
    private byte[] data;

    /** Wraps {@code data} (not copied). */
    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    /** Returns the backing array (not copied). */
    public byte[] getAsByteArray() {
        return data;
    }

    @Override
    public ByteTag get(int index) {
        return ByteTag.valueOf(data[index]);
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
        data[index] = number.getAsByte();
        return true;
    }

    @Override
    public boolean addTag(int index, Tag tag) {
        if (!(tag instanceof NumericTag number)) {
            return false;
        }
        byte[] grown = new byte[data.length + 1];
        System.arraycopy(data, 0, grown, 0, index);
        grown[index] = number.getAsByte();
        System.arraycopy(data, index, grown, index + 1, data.length - index);
        data = grown;
        return true;
    }

    @Override
    public ByteTag remove(int index) {
        ByteTag old = get(index);
        byte[] shrunk = new byte[data.length - 1];
        System.arraycopy(data, 0, shrunk, 0, index);
        System.arraycopy(data, index + 1, shrunk, index, data.length - index - 1);
        data = shrunk;
        return old;
    }

    @Override
    public byte getElementType() {
        return TAG_BYTE;
    }

    @Override
    public byte m_7060_() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public ByteArrayTag m_6426_() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[B;");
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
        return o instanceof ByteArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
