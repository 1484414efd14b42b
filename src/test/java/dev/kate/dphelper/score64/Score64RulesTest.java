/*
 * Checks the fixed-point rules of score64, where a value is a long holding the number times its
 * objective's scale. Decimal text is parsed with half-up rounding and formatted back with its
 * sign. Operations rescale the source to the target's scale, ranges are matched inclusively,
 * powers truncate, and results are clamped to int. Each test builds its own manager, so no state
 * is shared between tests.
 */
package dev.kate.dphelper.score64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.junit.jupiter.api.Test;

/** The fixed-point rules the score64 jobs rest on. */
class Score64RulesTest {

    @Test
    void decimalParsingRoundsHalfUpOnTheMagnitude() throws CommandSyntaxException {
        // At scale 100, "12.345" is 1234.5 units and rounds up to 1235. For "-1.255" the magnitude
        // 125.5 rounds to 126 and then takes the sign, so halves move away from zero.
        assertEquals(1235, DecimalParser.parse("12.345", 100));
        assertEquals(-126, DecimalParser.parse("-1.255", 100));
        // ".999" is 99.9 units, which rounds to 100. A missing integer part, a trailing point and
        // a leading plus are all accepted.
        assertEquals(100, DecimalParser.parse(".999", 100));
        assertEquals(500, DecimalParser.parse("+5.", 100));
        // At scale 1, 2.5 gives 3 and -2.5 gives -3, so halves are not rounded to even.
        assertEquals(3, DecimalParser.parse("2.5", 1));
        assertEquals(-3, DecimalParser.parse("-2.5", 1));
        // Each bad input must fail with the same message. Passing the input as the assertion
        // message names it if the check fails, and exponent notation counts as bad.
        for (String bad : new String[]{"", "-", "1.2.3", "1e5", "abc"}) {
            assertEquals("Invalid number format", assertThrows(CommandSyntaxException.class,
                    () -> DecimalParser.parse(bad, 100)).getRawMessage().getString(), bad);
        }
        // Twenty digits times 100 is beyond the long range, so parsing must throw.
        assertThrows(CommandSyntaxException.class, () -> DecimalParser.parse("99999999999999999999", 100));
    }

    @Test
    void negativeValuesFormatWithTheirSign() {
        // The sign is kept when the integer part is zero (-5 gives "-0.05"). Scale 1000 shows
        // three fraction digits and scale 1 shows no point.
        Score64Objective money = new Score64Objective("money", 100);
        assertEquals("-0.05", money.formatValue(-5));
        assertEquals("-12.30", money.formatValue(-1230));
        assertEquals("0.785", new Score64Objective("angle", 1000).formatValue(785));
        assertEquals("-7", new Score64Objective("count", 1).formatValue(-7));
    }

    @Test
    void scalesThatAreNotPowersOfTenKeepTheirFraction() throws CommandSyntaxException {
        // At scale 2, 3 units print as "1.5", while at scale 16, -8 units print as "-0.50".
        assertEquals("1.5", new Score64Objective("half", 2).formatValue(3));
        assertEquals("-0.50", new Score64Objective("hex", 16).formatValue(-8));
        // Parsing maps back the other way: 1.5 × 2 = 3 and 0.5 × 16 = 8.
        assertEquals(3, DecimalParser.parse("1.5", 2));
        assertEquals(8, DecimalParser.parse("0.5", 16));
    }

    @Test
    void operationsRescaleTheSourceToTheTarget() {
        Score64Manager mgr = new Score64Manager();
        mgr.addObjective("money", 100);
        mgr.addObjective("fine", 1000);
        mgr.addObjective("count", 1);
        mgr.setValue("money", "A", 250);
        mgr.setValue("fine", "B", 1234);
        // B's 1234 at scale 1000 is 1.234, which becomes 123 at scale 100, so A is 250 + 123 =
        // 373.
        assertEquals(250 + 123, mgr.performOperation("money", "A", "+=", "fine", "B"));
        mgr.setValue("count", "C", 3);
        // C's 3 becomes 300 at scale 100, and 373 × 300 / 100 = 1119.
        assertEquals(373 * 3, mgr.performOperation("money", "A", "*=", "count", "C"));
        mgr.setValue("money", "A", 250);
        mgr.setValue("money", "D", 150);
        // 2.50 × 1.50 = 3.75, and dividing by 1.50 then gives back 2.50.
        assertEquals(375, mgr.performOperation("money", "A", "*=", "money", "D"));
        assertEquals(250, mgr.performOperation("money", "A", "/=", "money", "D"));
        mgr.setValue("count", "Z", 0);
        // Dividing by zero leaves A at 250 and returns it without throwing.
        assertEquals(250, mgr.performOperation("money", "A", "/=", "count", "Z"));
        // The swap gives A 1.234 rescaled to 123 and gives B 2.50 as 2500 at scale 1000. The call
        // returns the target's new value.
        assertEquals(123, mgr.performOperation("money", "A", "><", "fine", "B"));
        assertEquals(2500, mgr.getValueOrZero("fine", "B"));
    }

    @Test
    void rescaledSourcesKeepTheirFractionAndDoNotWrap() {
        Score64Manager mgr = new Score64Manager();
        mgr.addObjective("a", 100);
        mgr.addObjective("b", 10);
        mgr.setValue("b", "N", -15);
        // -15 at scale 10 is -1.5, which is -150 at scale 100, and X is set although it held
        // nothing before.
        assertEquals(-150, mgr.performOperation("a", "X", "=", "b", "N"));
        mgr.setValue("a", "Y", 250);
        // 2.50 + (-1.50) = 1.00.
        assertEquals(100, mgr.performOperation("a", "Y", "+=", "b", "N"));
        mgr.setValue("a", "S", -250);
        mgr.setValue("b", "T", 10);
        // A's -2.50 at scale 10 is -25, and b's 1.0 goes to a as 100.
        assertEquals(-25, mgr.performOperation("b", "T", "><", "a", "S"));
        assertEquals(100, mgr.getValueOrZero("a", "S"));
        // Moving 10^18 from scale 100 to scale 10 must give 10^17, although 10^18 × 10 alone would
        // exceed Long.MAX_VALUE.
        mgr.setValue("a", "L", 1_000_000_000_000_000_000L);
        assertEquals(100_000_000_000_000_000L, mgr.performOperation("b", "L", "=", "a", "L"));
    }

    @Test
    void rangesAreInclusiveAndOpenSided() throws CommandSyntaxException {
        // Bounds are whole numbers and inclusive, either side may be left out, and ".." matches
        // everything. A minimum above the maximum matches nothing, while decimals or empty text
        // throw.
        assertTrue(Score64ExecuteIntegration.matchesRange(5, "5"));
        assertFalse(Score64ExecuteIntegration.matchesRange(5, "6"));
        assertTrue(Score64ExecuteIntegration.matchesRange(5, "..5"));
        assertTrue(Score64ExecuteIntegration.matchesRange(5, "5.."));
        assertFalse(Score64ExecuteIntegration.matchesRange(4, "5.."));
        assertTrue(Score64ExecuteIntegration.matchesRange(-9, ".."));
        assertFalse(Score64ExecuteIntegration.matchesRange(5, "9..3"));
        assertThrows(CommandSyntaxException.class, () -> Score64ExecuteIntegration.matchesRange(5, "5.0"));
        assertThrows(CommandSyntaxException.class, () -> Score64ExecuteIntegration.matchesRange(5, ""));
    }

    @Test
    void powerTruncatesAtEachStep() {
        // 1.5 at scale 10 squared is 15 × 15 / 10 = 22, truncated from 22.5. Exponent 0 gives 1.0
        // (10 units) and a negative exponent gives 0.
        assertEquals(22, Score64MathCommands.fixedPointPow(15, 2, 10));
        assertEquals(10, Score64MathCommands.fixedPointPow(15, 0, 10));
        assertEquals(0, Score64MathCommands.fixedPointPow(15, -1, 10));
        // longPow is plain integer power, so odd powers keep a negative sign.
        assertEquals(243, Score64MathCommands.longPow(3, 5));
        assertEquals(-1, Score64MathCommands.longPow(-1, 3));
    }

    @Test
    void valuesAreClampedTo32Bits() {
        // Out-of-range values saturate at the int bounds instead of wrapping.
        assertEquals(Integer.MAX_VALUE, Score64Commands.clampToInt(9_000_000_000L));
        assertEquals(Integer.MIN_VALUE, Score64Commands.clampToInt(-9_000_000_000L));
        assertEquals(-5, Score64Commands.clampToInt(-5));
    }
}
