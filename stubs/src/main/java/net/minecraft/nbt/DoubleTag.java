// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

/** A double tag, written in SNBT as {@code 2.5d}. */
public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    /** Returns a tag holding {@code value}. */
    public static DoubleTag m_128500_(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte m_7060_() {
        return TAG_DOUBLE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
