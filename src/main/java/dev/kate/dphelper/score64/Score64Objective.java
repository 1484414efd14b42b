/*
 * Describes a fixed-point objective by its name and a scale of at least 1, formats raw longs as
 * decimal text for feedback, and saves or loads itself as an NBT tag holding "Name" and "Scale".
 */
package dev.kate.dphelper.score64;

import java.math.BigInteger;

import net.minecraft.nbt.CompoundTag;

public class Score64Objective {

    private final String name;
    private final long scale;

    /**
     * Rejecting a scale below 1 keeps every later division and remainder by scale away from zero.
     */
    public Score64Objective(String name, long scale) {
        if (scale < 1) {
            throw new IllegalArgumentException("Scale must be >= 1, got " + scale);
        }
        this.name = name;
        this.scale = scale;
    }

    public String getName() {
        return name;
    }

    public long getScale() {
        return scale;
    }

    public String formatValue(long raw) {
        if (scale == 1) return Long.toString(raw);

        boolean negative = raw < 0;
        long abs = Math.abs(raw);

        long wholePart = abs / scale;
        long fracPart = abs % scale;

        // The digit count is the fewest that resolve one unit, so 1000 gives three fraction digits
        // and 16 gives two. The remainder is shown as that many decimal digits of remainder/scale.
        // Example: raw 1234 at scale 1000 gives "1.234", raw 8 at scale 16 gives "0.50".
        int decimalDigits = DecimalParser.fractionDigits(scale);
        long fracDigits = BigInteger.valueOf(fracPart).multiply(BigInteger.TEN.pow(decimalDigits))
                .divide(BigInteger.valueOf(scale)).longValue();
        // Zero-padding keeps leading fraction zeros, so raw 1005 at scale 1000 shows "1.005" and
        // not "1.5".
        String fracStr = String.format("%0" + decimalDigits + "d", fracDigits);

        String result = wholePart + "." + fracStr;
        if (negative) result = "-" + result;

        return result;
    }

    /**
     * Scale-1 objectives show only the integer, and scaled objectives also show the raw value and
     * the scale.
     */
    public String displayValue(long raw) {
        if (scale == 1) return name + " = " + raw;
        return name + " = " + formatValue(raw) + " (raw: " + raw + ", scale: " + scale + ")";
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128356_("Scale", scale);
        return tag;
    }

    public static Score64Objective fromNbt(CompoundTag tag) {
        String name = tag.m_128461_("Name");
        long scale = tag.m_128454_("Scale");
        // A stored scale below 1 is loaded as 1, so the constructor's check cannot throw while
        // loading.
        if (scale < 1) scale = 1;
        return new Score64Objective(name, scale);
    }
}
