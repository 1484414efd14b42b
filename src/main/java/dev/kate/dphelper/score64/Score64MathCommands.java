/*
 * Adds a "math" command subtree for 64-bit fixed-point scores kept by Score64Manager, where each
 * objective has a scale giving the raw units per whole unit. Each handler reads its arguments and
 * looks up the objective through requireObj, which fails with an unknown-objective error before
 * any value is read. Most handlers then read the holder's raw long, compute a new raw value and
 * store it with setValue, while sqrt and atan2 hand the work to manager methods. Binary operations
 * take either a decimal literal or another holder's score, and both paths meet in
 * executeBinaryCommon. Every handler sends the new value back as feedback and returns it through
 * Score64Commands.clampToInt.
 */
package dev.kate.dphelper.score64;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.math.BigInteger;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ScoreHolderArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class Score64MathCommands {

    /**
     * Created by requireObj with the name that was looked up, so the message shows exactly what
     * the player typed.
     */
    private static final DynamicCommandExceptionType OBJECTIVE_NOT_FOUND =
            new DynamicCommandExceptionType(name -> Component.m_237113_("Unknown score64 objective: '" + name + "'"));

    private static final SimpleCommandExceptionType INVALID_RANGE =
            new SimpleCommandExceptionType(Component.m_237113_("Min must be <= max"));

    /**
     * Names come from the manager each time suggestions are requested, so objectives created later
     * are offered without rebuilding the command tree.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_OBJECTIVES = (ctx, builder) -> {
        var mgr = Score64Manager.get(ctx.getSource().m_81377_());
        return SharedSuggestionProvider.m_82970_(mgr.getObjectiveNames(), builder);
    };

    /**
     * Operations with a fixed argument shape come from buildUnary and buildBinary, and pow, clamp,
     * random and atan2 are built inline. The exponent has a lower bound of 0, so the
     * negative-exponent branches in the pow helpers are never reached from here. Clamp and random
     * read min and max as raw longs that are not scaled, so at scale 100 the arguments 0 and 500
     * mean 0.00 to 5.00.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.m_82127_("math")
                .then(buildUnary("abs"))
                .then(buildUnary("neg"))
                .then(buildUnary("sign"))
                .then(buildUnary("sqrt"))
                .then(buildBinary("add"))
                .then(buildBinary("sub"))
                .then(buildBinary("mul"))
                .then(buildBinary("div"))
                .then(buildBinary("mod"))
                .then(buildBinary("min"))
                .then(buildBinary("max"))
                .then(Commands.m_82127_("pow")
                        .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .then(Commands.m_82129_("exponent", LongArgumentType.longArg(0))
                                                .executes(Score64MathCommands::mathPow)))))
                .then(Commands.m_82127_("clamp")
                        .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .then(Commands.m_82129_("min", LongArgumentType.longArg())
                                                .then(Commands.m_82129_("max", LongArgumentType.longArg())
                                                        .executes(Score64MathCommands::mathClamp))))))
                .then(Commands.m_82127_("random")
                        .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .then(Commands.m_82129_("min", LongArgumentType.longArg())
                                                .then(Commands.m_82129_("max", LongArgumentType.longArg())
                                                        .executes(Score64MathCommands::mathRandom))))))
                .then(Commands.m_82127_("atan2")
                        .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                                .suggests(ScoreHolderArgument.f_108210_)
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .suggests(SUGGEST_OBJECTIVES)
                                        .then(Commands.m_82129_("source", ScoreHolderArgument.m_108217_())
                                                .suggests(ScoreHolderArgument.f_108210_)
                                                .then(Commands.m_82129_("sourceObjective", StringArgumentType.word())
                                                        .suggests(SUGGEST_OBJECTIVES)
                                                        .executes(Score64MathCommands::mathAtan2))))));
    }

    /**
     * The shape is math <name> <target> <objective>. The literal name is captured and matched
     * again as a string in executeUnary, so any name missing from that switch leaves the value
     * unchanged.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildUnary(String name) {
        return Commands.m_82127_(name)
                .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                        .suggests(ScoreHolderArgument.f_108210_)
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                                .suggests(SUGGEST_OBJECTIVES)
                                .executes(ctx -> executeUnary(ctx, name))));
    }

    /**
     * The value branch uses StringArgumentType.string(), so a decimal such as 1.5 can be typed and
     * is parsed later at the target's scale. The "from" branch reads another holder's score
     * together with its own objective's scale.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildBinary(String name) {
        return Commands.m_82127_(name)
                .then(Commands.m_82129_("target", ScoreHolderArgument.m_108217_())
                        .suggests(ScoreHolderArgument.f_108210_)
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                                .suggests(SUGGEST_OBJECTIVES)
                                .then(Commands.m_82129_("value", StringArgumentType.string())
                                        .executes(ctx -> executeBinaryLiteral(ctx, name)))
                                .then(Commands.m_82127_("from")
                                        .then(Commands.m_82129_("source", ScoreHolderArgument.m_108217_())
                                                .suggests(ScoreHolderArgument.f_108210_)
                                                .then(Commands.m_82129_("sourceObjective", StringArgumentType.word())
                                                        .suggests(SUGGEST_OBJECTIVES)
                                                        .executes(ctx -> executeBinaryHolder(ctx, name)))))));
    }

    private static int executeUnary(CommandContext<CommandSourceStack> ctx, String func) throws CommandSyntaxException {
        String holder = ScoreHolderArgument.m_108223_(ctx, "target");
        String objName = StringArgumentType.getString(ctx, "objective");
        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObj(mgr, objName);

        // The stored long is the raw value, so at scale 100 the number 2.50 is raw 250.
        long raw = mgr.getValueOrZero(objName, holder);
        long result = switch (func) {
            // For Long.MIN_VALUE, both abs and neg return Long.MIN_VALUE, because its negation
            // does not fit in a long.
            case "abs" -> Math.abs(raw);
            case "neg" -> -raw;
            // The sign is a whole -1, 0 or 1 in the objective's scale.
            case "sign" -> Long.signum(raw) * obj.getScale();
            case "sqrt" -> mgr.performSqrtScaled(objName, holder, obj.getScale());
            default -> raw;
        };

        // sqrt is left out here, so the value stored after sqrt depends only on what
        // performSqrtScaled does with the objective and holder it was given.
        if (!"sqrt".equals(func)) mgr.setValue(objName, holder, result);

        ctx.getSource().m_288197_(() -> Component.m_237113_(holder + " " + func + " → " + obj.displayValue(result)), true);
        // Brigadier command results are ints, so the 64-bit value is narrowed by clampToInt.
        return Score64Commands.clampToInt(result);
    }

    private static int executeBinaryLiteral(CommandContext<CommandSourceStack> ctx, String func) throws CommandSyntaxException {
        String holder = ScoreHolderArgument.m_108223_(ctx, "target");
        String objName = StringArgumentType.getString(ctx, "objective");
        String valueStr = StringArgumentType.getString(ctx, "value");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObj(mgr, objName);
        // The literal is parsed at the target's own scale and that same scale is passed as
        // operandScale, so executeBinaryCommon skips rescaling for literals.
        long operand = DecimalParser.parse(valueStr, obj.getScale());

        return executeBinaryCommon(ctx, mgr, obj, objName, holder, operand, obj.getScale(), func);
    }

    private static int executeBinaryHolder(CommandContext<CommandSourceStack> ctx, String func) throws CommandSyntaxException {
        String holder = ScoreHolderArgument.m_108223_(ctx, "target");
        String objName = StringArgumentType.getString(ctx, "objective");
        String source = ScoreHolderArgument.m_108223_(ctx, "source");
        String sourceObj = StringArgumentType.getString(ctx, "sourceObjective");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObj(mgr, objName);
        Score64Objective sObj = requireObj(mgr, sourceObj);

        // This operand is still in the source objective's scale, and sObj's scale is passed along
        // so it can be converted.
        long operand = mgr.getValueOrZero(sourceObj, source);
        return executeBinaryCommon(ctx, mgr, obj, objName, holder, operand, sObj.getScale(), func);
    }

    /**
     * add, sub, mod, min and max use the operand after it is rescaled to the target's scale. mul
     * and div use the raw operand with its own scale, because dividing or multiplying by that
     * scale already gives a result in the target's scale. Example: current 2500 at scale 1000
     * (2.5) and operand 30 at scale 10 (3.0) give mul 2500*30/10 = 7500 (7.5) and div 2500*10/30 =
     * 833 (0.833).
     */
    private static int executeBinaryCommon(CommandContext<CommandSourceStack> ctx, Score64Manager mgr,
                                           Score64Objective obj, String objName, String holder,
                                           long operand, long operandScale, String func) throws CommandSyntaxException {
        long current = mgr.getValueOrZero(objName, holder);
        long targetScale = obj.getScale();

        // Rescale the operand to the target's scale, dividing first when multiplying first would overflow
        long operandConverted = operand;
        if (targetScale != operandScale) {
            // Example: operand 25 at scale 10 (2.5) with target scale 1000 gives 25*1000/10 =
            // 2500. Going down to a smaller scale truncates toward zero, so 2567 at scale 1000
            // becomes 25 at scale 10. The divide-first branch drops the operand's fraction before
            // scaling up.
            if (Math.abs(operand) > Long.MAX_VALUE / Math.max(targetScale, 1)) {
                operandConverted = (operand / operandScale) * targetScale;
            } else {
                operandConverted = operand * targetScale / operandScale;
            }
        }

        long result = switch (func) {
            case "add" -> current + operandConverted;
            case "sub" -> current - operandConverted;
            // With an integer operand the raw value is multiplied directly, so raw 2500 (2.5) mul
            // 3 gives raw 7500.
            case "mul" -> operandScale == 1
                    ? current * operand
                    : multiplyFixedPoint(current, operand, operandScale);
            // A zero divisor leaves the current value unchanged and does not throw.
            case "div" -> operand == 0 ? current
                    : (operandScale == 1 ? current / operand : divideFixedPoint(current, operand, operandScale));
            // A zero modulus also leaves the value unchanged. Java's % keeps the sign of the
            // dividend, so -7 mod 3 gives -1.
            case "mod" -> operandConverted == 0 ? current : current % operandConverted;
            case "min" -> Math.min(current, operandConverted);
            case "max" -> Math.max(current, operandConverted);
            default -> current;
        };

        mgr.setValue(objName, holder, result);
        ctx.getSource().m_288197_(() -> Component.m_237113_(holder + " " + func + " → " + obj.displayValue(result)), true);
        return Score64Commands.clampToInt(result);
    }

    /**
     * Computes a*b/scale. When a*b could overflow, a is split as whole*scale + frac, and the
     * result becomes whole*b + frac*b/scale. Example at scale 10: a = 25 splits into whole 2 and
     * frac 5, giving 2*b + 5*b/10.
     */
    private static long multiplyFixedPoint(long a, long b, long scale) {
        if (a != 0 && Math.abs(b) > Long.MAX_VALUE / Math.abs(a)) {
            long whole = a / scale;
            long frac = a % scale;
            return whole * b + frac * b / scale;
        }
        return a * b / scale;
    }

    /**
     * Computes a*scale/b. When a*scale could overflow, a is split as whole*b + rem, and the result
     * becomes whole*scale + rem*scale/b. Example: a = 2500, b = 30, scale 10 gives 25000/30 = 833.
     */
    private static long divideFixedPoint(long a, long b, long scale) {
        if (a != 0 && Math.abs(scale) > Long.MAX_VALUE / Math.abs(a)) {
            long whole = a / b;
            long rem = a % b;
            return whole * scale + rem * scale / b;
        }
        return a * scale / b;
    }

    private static int mathPow(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String holder = ScoreHolderArgument.m_108223_(ctx, "target");
        String objName = StringArgumentType.getString(ctx, "objective");
        long exponent = LongArgumentType.getLong(ctx, "exponent");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObj(mgr, objName);

        long base = mgr.getValueOrZero(objName, holder);
        long scale = obj.getScale();
        long result;

        // Example of the fixed-point path: base 1500 at scale 1000 (1.5) with exponent 2 gives
        // 1500*1500/1000 = 2250 (2.25). Exponent 0 gives raw scale, which is exactly 1.0.
        if (scale == 1) {
            result = longPow(base, exponent);
        } else {
            result = fixedPointPow(base, exponent, scale);
        }

        mgr.setValue(objName, holder, result);
        ctx.getSource().m_288197_(() -> Component.m_237113_(holder + " pow " + exponent + " → " + obj.displayValue(result)), true);
        return Score64Commands.clampToInt(result);
    }

    /**
     * Performs exponent - 1 successive fixed-point multiplications, and each one truncates, so
     * rounding error builds up as the exponent grows.
     */
    static long fixedPointPow(long base, long exponent, long scale) {
        if (exponent < 0) return 0;
        if (exponent == 0) return scale;
        if (exponent == 1) return base;
        if (base == 0) return 0;

        long result = base;
        for (long i = 1; i < exponent; i++) {
            result = multiplyFixedPoint(result, base, scale);
        }
        return result;
    }

    /**
     * Square-and-multiply. For 3^5 the steps are: e = 5 is odd, so result = 3, b = 9, e = 2; then
     * b = 81, e = 1; then result = 3*81 = 243. Products beyond the long range wrap around, as Java
     * long arithmetic does.
     */
    static long longPow(long base, long exponent) {
        if (exponent < 0) return 0;
        if (exponent == 0) return 1;
        if (base == 0) return 0;
        if (base == 1) return 1;
        if (base == -1) return (exponent & 1) == 0 ? 1 : -1;

        long result = 1;
        long b = base;
        long e = exponent;

        while (e > 0) {
            if ((e & 1) == 1) {
                result *= b;
            }
            b *= b;
            e >>= 1;
        }
        return result;
    }

    private static int mathClamp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String holder = ScoreHolderArgument.m_108223_(ctx, "target");
        String objName = StringArgumentType.getString(ctx, "objective");
        long min = LongArgumentType.getLong(ctx, "min");
        long max = LongArgumentType.getLong(ctx, "max");

        // The range is checked before the objective lookup, so a bad range is reported even when
        // the objective name is also unknown.
        if (min > max) throw INVALID_RANGE.create();

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObj(mgr, objName);

        long current = mgr.getValueOrZero(objName, holder);
        long result = Math.max(min, Math.min(max, current));
        mgr.setValue(objName, holder, result);

        ctx.getSource().m_288197_(() -> Component.m_237113_(holder + " clamp [" + min + ", " + max + "] → " + obj.displayValue(result)), true);
        return Score64Commands.clampToInt(result);
    }

    private static int mathRandom(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String holder = ScoreHolderArgument.m_108223_(ctx, "target");
        String objName = StringArgumentType.getString(ctx, "objective");
        long min = LongArgumentType.getLong(ctx, "min");
        long max = LongArgumentType.getLong(ctx, "max");

        if (min > max) throw INVALID_RANGE.create();

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective obj = requireObj(mgr, objName);

        MinecraftServer server = ctx.getSource().m_81377_();
        // Each call builds a new java.util.Random seeded with a long taken through the server, so
        // the outcome follows the state of that server-side source.
        Random rng = new Random(server.m_129783_().m_213780_().m_188505_());

        long result;
        long range = max - min;

        if (range == 0) {
            result = min;
        } else if (range > 0 && range < Long.MAX_VALUE) {
            BigInteger bigRange = BigInteger.valueOf(range).add(BigInteger.ONE);
            BigInteger bigRand;
            do {
                bigRand = new BigInteger(bigRange.bitLength(), rng);
            } while (bigRand.compareTo(bigRange) >= 0);
            result = min + bigRand.longValue();
        } else if (range > 0) {
            long rnd = rng.nextLong() & 0x7FFF_FFFF_FFFF_FFFFL;
            result = min + (rnd % (range + 1));
        } else {
            // max - min overflowed: the span covers more than half of all longs, so redraw until inside
            do {
                result = rng.nextLong();
            } while (result < min || result > max);
        }

        mgr.setValue(objName, holder, result);

        // result is assigned in several branches, so it is not effectively final, and the lambda
        // needs this copy.
        long shown = result;
        ctx.getSource().m_288197_(() -> Component.m_237113_(holder + " random [" + min + ", " + max + "] → " + obj.displayValue(shown)), true);
        return Score64Commands.clampToInt(result);
    }

    private static int mathAtan2(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String holder = ScoreHolderArgument.m_108223_(ctx, "target");
        String objName = StringArgumentType.getString(ctx, "objective");
        String source = ScoreHolderArgument.m_108223_(ctx, "source");
        String sourceObj = StringArgumentType.getString(ctx, "sourceObjective");

        Score64Manager mgr = Score64Manager.get(ctx.getSource().m_81377_());
        Score64Objective tObj = requireObj(mgr, objName);
        // The source objective is only checked for existence. Its scale is not read here, and only
        // its name is given to performAtan2.
        requireObj(mgr, sourceObj);

        long result = mgr.performAtan2(objName, holder, tObj.getScale(), sourceObj, source);
        ctx.getSource().m_288197_(() -> Component.m_237113_(holder + " atan2 → " + tObj.displayValue(result) + " rad"), true);
        return Score64Commands.clampToInt(result);
    }

    private static Score64Objective requireObj(Score64Manager mgr, String name) throws CommandSyntaxException {
        Score64Objective obj = mgr.getObjective(name);
        if (obj == null) throw OBJECTIVE_NOT_FOUND.create(name);
        return obj;
    }
}
