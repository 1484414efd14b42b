// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tags that all have one type, written in SNBT as {@code [a,b]}. An empty list takes the
 * type of the first tag added. Adding or setting a tag of another type is refused: {@code add} and
 * {@code set} throw {@link UnsupportedOperationException}, {@link #addTag} and {@link #setTag}
 * return false.
 */
public final class ListTag extends CollectionTag<Tag> {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    private boolean canHold(Tag tag) {
        return tag.m_7060_() != TAG_END && (type == TAG_END || type == tag.m_7060_());
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean setTag(int index, Tag tag) {
        // The replacement must have the list's type, even when it is the only element.
        if (!canHold(tag)) {
            return false;
        }
        list.set(index, tag);
        return true;
    }

    @Override
    public boolean addTag(int index, Tag tag) {
        if (!canHold(tag)) {
            return false;
        }
        list.add(index, tag);
        type = tag.m_7060_();
        return true;
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return old;
    }

    @Override
    public byte getElementType() {
        return type;
    }

    /** Returns the compound at {@code index}, or a new empty one when out of range or not a compound. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    /** Returns the double at {@code index}, or 0 when out of range or not a double tag. */
    public double m_128772_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof DoubleTag number) {
            return number.m_7061_();
        }
        return 0;
    }

    /** Returns the float at {@code index}, or 0 when out of range or not a float tag. */
    public float m_128775_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof FloatTag number) {
            return number.getAsFloat();
        }
        return 0;
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.list.add(tag.m_6426_());
        }
        copy.type = type;
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(list.get(i));
        }
        return out.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && list.equals(other.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }
}
