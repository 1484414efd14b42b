// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A map from names to tags, kept in insertion order and written in SNBT as {@code {key:value}}.
 * Getters never fail: a missing key or a tag of another type gives 0, "", or a new empty tag.
 */
public final class CompoundTag implements Tag {
    /** Keys made only of these characters are written without quotes. */
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Stores {@code value} under {@code key}; returns the tag it replaced, or null. */
    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, Objects.requireNonNull(value, "value"));
    }

    /** Stores a string tag. */
    public void m_128359_(String key, String value) {
        m_128365_(key, StringTag.valueOf(value));
    }

    /** Stores a long tag. */
    public void m_128356_(String key, long value) {
        m_128365_(key, LongTag.m_128882_(value));
    }

    /** Stores an int tag. */
    public void m_128405_(String key, int value) {
        m_128365_(key, IntTag.valueOf(value));
    }

    /** Stores a byte tag. */
    public void m_128344_(String key, byte value) {
        m_128365_(key, ByteTag.valueOf(value));
    }

    /** Stores a boolean as byte 1 or 0. */
    public void m_128379_(String key, boolean value) {
        m_128365_(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        m_128365_(key, ShortTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        m_128365_(key, FloatTag.valueOf(value));
    }

    /**
     * Merges {@code other} into this compound: a compound stored over a compound merges into it
     * recursively, anything else replaces the old value with a copy. Returns this compound.
     */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            Tag mine = tags.get(entry.getKey());
            if (entry.getValue() instanceof CompoundTag incoming && mine instanceof CompoundTag existing) {
                existing.m_128391_(incoming);
            } else {
                tags.put(entry.getKey(), entry.getValue().m_6426_());
            }
        }
        return this;
    }

    /** Removes {@code key} if present. */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** Returns the tag under {@code key}, or null. */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** Whether {@code key} holds a tag of {@code type}; {@code 99} accepts any numeric type (1 to 6). */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.m_7060_() == type || (type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
    }

    /** Whether {@code key} is present. */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** Returns the compound under {@code key} (itself, not a copy), or a new empty one (not stored). */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /**
     * Returns the list under {@code key} (itself, not a copy) when it is empty or its elements have
     * {@code elementType}; otherwise a new empty list (not stored).
     */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    /** Returns the keys in insertion order; the set is live, so removing from it removes entries. */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag number ? number : null;
    }

    /** Returns a byte converted from any number tag, or 0. */
    public byte m_128445_(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.getAsByte();
    }

    /** Returns a short converted from any number tag, or 0. */
    public short m_128448_(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.getAsShort();
    }

    /** Returns an int converted from any number tag, or 0. */
    public int m_128451_(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.getAsInt();
    }

    /** Returns a long converted from any number tag, or 0. */
    public long m_128454_(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.m_7046_();
    }

    /** Returns a float converted from any number tag, or 0. */
    public float m_128457_(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.getAsFloat();
    }

    /** Returns a double converted from any number tag, or 0. */
    public double m_128459_(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.m_7061_();
    }

    /** Returns the text of the string tag under {@code key}, or "". */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag text ? text.getAsString() : "";
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            copy.tags.put(entry.getKey(), entry.getValue().m_6426_());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            String key = entry.getKey();
            out.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key));
            out.append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }

    /** Equal when both hold the same keys with equal values, in any order. */
    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
