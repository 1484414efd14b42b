package dev.kate.dphelper.score64;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.math.BigInteger;

import net.minecraft.network.chat.Component;

/**
 * Parses human-readable decimal strings into fixed-point 64-bit integers.
 * Uses string-based arithmetic to avoid floating-point imprecision.
 */
public final class DecimalParser {

    /**
     * One shared type per message. Each create() call builds a new exception.
     */
    private static final SimpleCommandExceptionType INVALID_NUMBER =
        new SimpleCommandExceptionType(Component.m_237113_("Invalid number format"));

    private static final SimpleCommandExceptionType NUMBER_TOO_LARGE =
        new SimpleCommandExceptionType(Component.m_237113_("Number too large for 64-bit storage"));

    private DecimalParser() {}

    /**
     * Parse a decimal string into a fixed-point long.
     *
     * @param input   the decimal string (e.g., "123.45" or "-67.89")
     * @param scale   the fixed-point scale (e.g., 100 for 2 decimal places)
     * @return the fixed-point value as a long
     */
    public static long parse(String input, long scale) throws CommandSyntaxException {
        if (input == null || input.isEmpty()) {
            throw INVALID_NUMBER.create();
        }

        boolean negative = false;
        String work = input;

        // Handle sign
        if (work.charAt(0) == '-') {
            negative = true;
            work = work.substring(1);
        } else if (work.charAt(0) == '+') {
            work = work.substring(1);
        }

        if (work.isEmpty()) {
            throw INVALID_NUMBER.create();
        }

        // Split into integer and fractional parts
        int dotIndex = work.indexOf('.');
        String integerPart;
        String fracPart;

        if (dotIndex < 0) {
            integerPart = work;
            fracPart = "";
        } else {
            integerPart = work.substring(0, dotIndex);
            fracPart = work.substring(dotIndex + 1);
        }

        // Validate digits
        if (integerPart.isEmpty()) {
            // A missing integer part, as in ".5", counts as zero. An empty fraction, as in "5.",
            // is allowed.
            integerPart = "0";
        }
        if (!isDigits(integerPart)) {
            throw INVALID_NUMBER.create();
        }
        if (!fracPart.isEmpty() && !isDigits(fracPart)) {
            throw INVALID_NUMBER.create();
        }

        int scaleDigits = fractionDigits(scale);

        // For scale=1, allow any number of decimal places (will be rounded based on first digit)
        // For scale>1, adjust fractional part to match scale precision
        if (scale == 1) {
            // With scale=1, rounding is determined by the first fractional digit
            if (!fracPart.isEmpty()) {
                // With scale 1 there is no BigInteger path. "2.5" gives 3 and "-2.5" gives -3.
                return parseIntegerWithFracRounding(integerPart, fracPart, negative);
            }
            return parseLongChecked(integerPart, negative);
        }

        // Parse using BigInteger for large numbers to avoid overflow
        try {
            BigInteger intVal = new BigInteger(integerPart);
            BigInteger scaleVal = BigInteger.valueOf(scale);
            // The fraction becomes a count of 1/scale units. For scale 100, "123.456" keeps "45"
            // and rounds up on '6' to 46, so the result is 123*100+46 = 12346. ".999" rounds to
            // 100, which the addition carries into the integer part.
            BigInteger fracVal = adjustFraction(fracPart, scaleDigits);
            // A scale that is not a power of ten turns those digits into its own units, rounding
            // half up: ".5" at scale 16 gives 50*16/100 = 8.
            BigInteger tenPow = BigInteger.TEN.pow(scaleDigits);
            if (!tenPow.equals(scaleVal)) fracVal = fracVal.multiply(scaleVal).add(tenPow.shiftRight(1)).divide(tenPow);

            // Result = intPart * scale + fracPart
            BigInteger result = intVal.multiply(scaleVal).add(fracVal);

            // The sign is applied after the sum, so rounding works on the magnitude: "-1.255" at
            // scale 100 gives -126.
            if (negative) {
                result = result.negate();
            }

            // Check range
            if (result.bitLength() > 63) {
                // This is checked after negation, so -2^63 (bit length 63) is still accepted.
                throw NUMBER_TOO_LARGE.create();
            }

            return result.longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw NUMBER_TOO_LARGE.create();
        }
    }

    /**
     * The number of decimal digits that resolve one unit of the scale: scale=100 means 2 decimal
     * places, and scale=16 also 2. Score64Objective shows values with the same count.
     */
    static int fractionDigits(long scale) {
        return Long.toString(scale - 1).length();
    }

    /**
     * Adjust a fractional part string to match the required decimal places.
     * Rounds based on the digit beyond the required precision.
     */
    private static BigInteger adjustFraction(String fracPart, int requiredDigits) {
        if (fracPart.isEmpty()) {
            return BigInteger.ZERO;
        }

        if (fracPart.length() <= requiredDigits) {
            // Pad with zeros
            StringBuilder sb = new StringBuilder(fracPart);
            while (sb.length() < requiredDigits) {
                sb.append('0');
            }
            // Short fractions are right-padded: "5" at scale 100 becomes 50.
            return new BigInteger(sb.toString());
        }

        // Truncate and round based on the next digit
        String truncated = fracPart.substring(0, requiredDigits);
        // Only the first digit beyond the kept precision decides rounding. Digits after it are
        // ignored.
        char nextDigit = fracPart.charAt(requiredDigits);

        BigInteger value = new BigInteger(truncated);

        // Round half up
        if (nextDigit >= '5') {
            value = value.add(BigInteger.ONE);
        }

        return value;
    }

    /**
     * Parse an integer string with simple rounding based on the first fractional digit.
     * Used for scale=1 where any decimal places are rounded to the nearest integer.
     */
    private static long parseIntegerWithFracRounding(String intPart, String fracPart, boolean negative)
            throws CommandSyntaxException {
        try {
            long result = Long.parseLong(intPart);
            // Round based on first fractional digit
            boolean roundUp = !fracPart.isEmpty() && fracPart.charAt(0) >= '5';
            if (roundUp) {
                result = Math.addExact(result, 1);
            }
            return negative ? -result : result;
        } catch (NumberFormatException | ArithmeticException e) {
            throw NUMBER_TOO_LARGE.create();
        }
    }

    private static long parseLongChecked(String s, boolean negative)
            throws CommandSyntaxException {
        try {
            // The sign is parsed with the digits, so -9223372036854775808 fits.
            return Long.parseLong(negative ? "-" + s : s);
        } catch (NumberFormatException e) {
            throw NUMBER_TOO_LARGE.create();
        }
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        // An empty string never counts as digits.
        return !s.isEmpty();
    }
}
