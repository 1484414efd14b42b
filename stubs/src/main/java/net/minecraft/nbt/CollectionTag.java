// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

import java.util.AbstractList;

/**
 * A tag holding a sequence of tags of one element type: {@link ListTag} and the three typed
 * arrays. The {@code List} methods {@code set} and {@code add} throw
 * {@link UnsupportedOperationException} when the collection cannot hold the given tag;
 * {@link #setTag} and {@link #addTag} report that with {@code false} instead.
 *
 * @param <T> the element tag class
 */
public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    /** Replaces the element at {@code index}; false (and no change) when the tag does not fit. */
    public abstract boolean setTag(int index, Tag tag);

    /** Inserts {@code tag} at {@code index}; false (and no change) when the tag does not fit. */
    public abstract boolean addTag(int index, Tag tag);

    /** Returns the type id of the elements ({@code TAG_END} for an empty list). */
    public abstract byte getElementType();

    @Override
    public T set(int index, T tag) {
        T old = get(index);
        if (!setTag(index, tag)) {
            throw new UnsupportedOperationException(refusal(tag));
        }
        return old;
    }

    @Override
    public void add(int index, T tag) {
        if (!addTag(index, tag)) {
            throw new UnsupportedOperationException(refusal(tag));
        }
    }

    private String refusal(Tag tag) {
        return "Can't put a tag of type " + tag.m_7060_() + " into a collection of type " + getElementType();
    }
}
