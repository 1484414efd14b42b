// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

/** A byte tag, written in SNBT as {@code 1b}. */
public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    /** Returns a tag holding {@code value}. */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    /** Returns byte 1 for true, byte 0 for false. */
    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public byte m_7060_() {
        return TAG_BYTE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
