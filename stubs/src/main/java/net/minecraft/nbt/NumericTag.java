// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

/**
 * A number tag. Conversions between the number types follow Java's casts: a float or double
 * becomes a long or int by truncating toward zero, and wider integers wrap into narrower ones.
 * Number tags are immutable.
 */
public abstract class NumericTag implements Tag {
    /** Returns the boxed value; every getter converts from it. */
    public abstract Number getAsNumber();

    /** Returns the value as a long. */
    public long m_7046_() {
        return getAsNumber().longValue();
    }

    /** Returns the value as a double. */
    public double m_7061_() {
        return getAsNumber().doubleValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public short getAsShort() {
        return getAsNumber().shortValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    @Override
    public NumericTag m_6426_() {
        // Immutable, so the tag itself serves as its copy.
        return this;
    }

    /** Equal when of the same tag type and the same value (floats and doubles compared bitwise). */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
            && getAsNumber().equals(((NumericTag) o).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
