package dev.kate.dphelper.score64;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists score64 objectives and per-score-holder values in a SavedData file.
 */
public class Score64Manager extends SavedData {

    private static final String DATA_NAME = "dphelper_score64";

    /** objectiveName → Score64Objective */
    private final Map<String, Score64Objective> objectives = new LinkedHashMap<>();
    /** objectiveName → (scoreHolderName → value) */
    private final Map<String, Map<String, Long>> values = new HashMap<>();

    // -------------------------------------------------------------------------
    // Factory / persistence
    // -------------------------------------------------------------------------

    public static Score64Manager get(MinecraftServer server) {
        return server.m_129783_()
                .m_8895_()
                .m_164861_(Score64Manager::load, Score64Manager::new, DATA_NAME);
    }

    // -------------------------------------------------------------------------
    // Objective CRUD
    // -------------------------------------------------------------------------

    public boolean addObjective(String name, long scale) {
        // A duplicate name returns false and keeps the existing scale and values.
        if (objectives.containsKey(name)) return false;
        objectives.put(name, new Score64Objective(name, scale));
        values.put(name, new LinkedHashMap<>());
        m_77762_();
        return true;
    }

    public boolean removeObjective(String name) {
        if (objectives.remove(name) != null) {
            // Removing an objective discards every holder value stored under it.
            values.remove(name);
            m_77762_();
            return true;
        }
        return false;
    }

    public Score64Objective getObjective(String name) {
        return objectives.get(name);
    }

    public boolean hasObjective(String name) {
        return objectives.containsKey(name);
    }

    public Collection<Score64Objective> listObjectives() {
        return Collections.unmodifiableCollection(objectives.values());
    }

    public Set<String> getObjectiveNames() {
        return Collections.unmodifiableSet(objectives.keySet());
    }

    // -------------------------------------------------------------------------
    // Value operations
    // -------------------------------------------------------------------------

    public void setValue(String objective, String holder, long value) {
        Map<String, Long> objValues = values.get(objective);
        // Writes to an unknown objective are silently ignored, so values exist only under
        // registered objectives.
        if (objValues == null) return;
        objValues.put(holder, value);
        m_77762_();
    }

    public Long getValue(String objective, String holder) {
        Map<String, Long> objValues = values.get(objective);
        if (objValues == null) return null;
        return objValues.get(holder);
    }

    public long getValueOrZero(String objective, String holder) {
        Long v = getValue(objective, holder);
        return v != null ? v : 0L;
    }

    public long addValue(String objective, String holder, long amount) {
        long current = getValueOrZero(objective, holder);
        // Plain long addition, which wraps on overflow.
        long result = current + amount;
        setValue(objective, holder, result);
        return result;
    }

    public boolean resetHolder(String objective, String holder) {
        Map<String, Long> objValues = values.get(objective);
        if (objValues == null) return false;
        boolean removed = objValues.remove(holder) != null;
        if (removed) m_77762_();
        return removed;
    }

    /**
     * Remove a score holder from ALL objectives.
     */
    public void resetHolderAll(String holder) {
        for (Map<String, Long> objValues : values.values()) {
            objValues.remove(holder);
        }
        // This runs even when no objective held the holder.
        m_77762_();
    }

    public Set<String> getHolders(String objective) {
        Map<String, Long> objValues = values.get(objective);
        if (objValues == null) return Collections.emptySet();
        return Collections.unmodifiableSet(objValues.keySet());
    }

    // -------------------------------------------------------------------------
    // Operations
    // -------------------------------------------------------------------------

    /**
     * Perform a binary operation on a score64 value and store the result.
     * @param targetObj target objective name
     * @param targetHolder target score holder
     * @param op the operator
     * @param sourceObj source objective name
     * @param sourceHolder source score holder
     * @return the result value
     */
    public long performOperation(String targetObj, String targetHolder, String op, String sourceObj, String sourceHolder) {
        // Missing holders read as 0, and missing objectives fall back to scale 1. Results for a
        // missing target objective are dropped by setValue.
        long targetVal = getValueOrZero(targetObj, targetHolder);
        long sourceVal = getValueOrZero(sourceObj, sourceHolder);

        // Get target and source objectives to handle scale conversion
        Score64Objective tObj = getObjective(targetObj);
        Score64Objective sObj = getObjective(sourceObj);
        long tScale = tObj != null ? tObj.getScale() : 1L;
        long sScale = sObj != null ? sObj.getScale() : 1L;

        // If scales differ, normalize source to target scale
        long sourceConverted = rescale(sourceVal, sScale, tScale);

        long result = switch (op) {
            case "=" -> sourceConverted;
            case "+=" -> targetVal + sourceConverted;
            case "-=" -> targetVal - sourceConverted;
            case "*=" -> {
                if (sScale == 1) {
                    // Fixed-point multiply keeps the target's scale: target 2500 (scale 1000)
                    // times source 150 (scale 100) gives 2500*150/100 = 3750.
                    yield targetVal * sourceVal; // integer multiply
                }
                yield multiplyFixedPoint(targetVal, sourceVal, sScale);
            }
            case "/=" -> {
                // Division by zero leaves the target unchanged, but it is still written back.
                if (sourceVal == 0) yield targetVal;
                if (sScale == 1) {
                    yield targetVal / sourceVal;
                }
                // This uses target*sScale/source, so 2500 divided by 150 at scale 100 gives
                // 2500*100/150 = 1666.
                yield divideFixedPoint(targetVal, sourceVal, sScale);
            }
            case "%=" -> {
                if (sourceConverted == 0) yield targetVal;
                yield targetVal % sourceConverted;
            }
            case "<" -> Math.min(targetVal, sourceConverted);
            case ">" -> Math.max(targetVal, sourceConverted);
            // The source receives the target in the source's scale. With target 2500 at scale 1000
            // and source scale 100, the source becomes 250.
            case "><" -> {
                // Swap: set target = source (converted back), source = target
                long targetConverted = rescale(targetVal, tScale, sScale);
                setValue(sourceObj, sourceHolder, targetConverted);
                yield sourceConverted;
            }
            case "min" -> Math.min(targetVal, sourceConverted);
            case "max" -> Math.max(targetVal, sourceConverted);
            // An unknown operator keeps the target, but setValue still runs, so a missing holder
            // is created with 0.
            default -> targetVal;
        };
        setValue(targetObj, targetHolder, result);
        return result;
    }

    /**
     * Converts a raw value from one scale to another. A high word that only repeats the low word's
     * sign means value*toScale fits without wrapping, whatever its sign. Scaling then happens before
     * dividing, so 150 at scale 100 becomes 150*10/100 = 15 at scale 10. Only overflowing products
     * divide first.
     */
    private static long rescale(long value, long fromScale, long toScale) {
        if (fromScale == toScale) return value;
        if (Math.multiplyHigh(value, toScale) == (value * toScale) >> 63) {
            return value * toScale / fromScale;
        }
        return (value / fromScale) * toScale;
    }

    /**
     * Multiply two fixed-point numbers: a * b / scale, with overflow guard.
     */
    private static long multiplyFixedPoint(long a, long b, long scale) {
        if (a != 0 && Math.abs(b) > Long.MAX_VALUE / Math.abs(a)) {
            // overflow — divide first
            return (a / scale) * b + (a % scale) * b / scale;
        }
        return a * b / scale;
    }

    /**
     * Divide fixed-point: a / b with scale applied, overflow guard.
     */
    private static long divideFixedPoint(long a, long b, long scale) {
        // a * scale / b
        if (a != 0 && Math.abs(scale) > Long.MAX_VALUE / Math.abs(a)) {
            // overflow — go via quotient
            return (a / b) * scale + (a % b) * scale / b;
        }
        return a * scale / b;
    }

    /**
     * Integer square root of the absolute raw value, ignoring the objective's scale.
     */
    public long performSqrt(String objective, String holder) {
        long raw = getValueOrZero(objective, holder);
        long result = isqrt(Math.abs(raw)); // handle as unscaled integer sqrt
        setValue(objective, holder, result);
        return result;
    }

    /**
     * Compute sqrt with scale awareness.
     * Multiply by scale factor then take isqrt for result in same scale.
     */
    public long performSqrtScaled(String objective, String holder, long scale) {
        // Negative values are stored as 0. The scale comes from the caller, not the objective. For
        // example, raw 2500 at scale 1000 gives sqrt(2500000) = 1581.
        long raw = getValueOrZero(objective, holder);
        if (raw < 0) {
            setValue(objective, holder, 0);
            return 0;
        }
        // To get sqrt(x) in fixed-point with scale s:
        //   result = sqrt(raw * s)
        // Where raw * s may overflow a long if raw is large (up to ~9e18).
        // Use BigInteger to compute raw*s, then isqrt, then downcast.
        BigInteger bigRaw = BigInteger.valueOf(raw);
        BigInteger bigScale = BigInteger.valueOf(scale);
        BigInteger product = bigRaw.multiply(bigScale);
        long result = bigIntSqrt(product);
        setValue(objective, holder, result);
        return result;
    }

    /**
     * Compute atan2 for score64 objectives.
     * result = Math.round(Math.atan2(y, x) * targetScale)
     */
    public long performAtan2(String targetObj, String targetHolder, long targetScale, String sourceObj, String sourceHolder) {
        long y = getValueOrZero(targetObj, targetHolder);
        long x = getValueOrZero(sourceObj, sourceHolder);
        // y comes from the target and x from the source, both raw and unnormalized. y equal to x
        // at scale 1000 gives round(0.785...*1000) = 785.
        double angle = Math.atan2(y, x);
        long result = Math.round(angle * targetScale);
        setValue(targetObj, targetHolder, result);
        return result;
    }

    /**
     * Integer square root via Math.sqrt with a correction step.
     */
    private static long isqrt(long n) {
        if (n <= 0) return 0;
        if (n == 1) return 1;
        // A double carries 53 bits, so the estimate can be off by one for large n. The loop nudges
        // it to floor(sqrt(n)).
        long x = (long) Math.sqrt(n);
        // Correct rounding error of the double estimate; the squares are compared by division, so
        // they cannot overflow near Long.MAX_VALUE
        while (x > n / x || x + 1 <= n / (x + 1)) {
            if (x > n / x) {
                x--;
            } else {
                x++;
            }
        }
        return x;
    }

    /**
     * Integer square root for a BigInteger value. Uses Newton's method.
     * Returns the result as a long, saturating if the result exceeds Long.MAX_VALUE.
     */
    private static long bigIntSqrt(BigInteger n) {
        if (n.signum() <= 0) return 0;
        // Newton's method for integer sqrt
        BigInteger x = n;
        // For n=10 the iteration runs x = 10, 5, 3 and stops once y no longer decreases, leaving
        // floor(sqrt(10)) = 3.
        BigInteger y = x.add(BigInteger.ONE).shiftRight(1);
        while (y.compareTo(x) < 0) {
            x = y;
            y = x.add(n.divide(x)).shiftRight(1);
        }
        // x is floor(sqrt(n))
        if (x.bitLength() > 63) {
            // Overflow — saturate to Long.MAX_VALUE
            return Long.MAX_VALUE;
        }
        return x.longValueExact();
    }

    // -------------------------------------------------------------------------
    // NBT serialization
    // -------------------------------------------------------------------------

    @Override
    @Nonnull
    public CompoundTag m_7176_(@Nonnull CompoundTag root) {
        ListTag objList = new ListTag();
        for (Score64Objective obj : objectives.values()) {
            objList.add(obj.toNbt());
        }
        root.m_128365_("Objectives", objList);

        CompoundTag valuesTag = new CompoundTag();
        for (var entry : values.entrySet()) {
            CompoundTag objValues = new CompoundTag();
            for (var holder : entry.getValue().entrySet()) {
                objValues.m_128356_(holder.getKey(), holder.getValue());
            }
            valuesTag.m_128365_(entry.getKey(), objValues);
        }
        root.m_128365_("Values", valuesTag);
        return root;
    }

    public static Score64Manager load(CompoundTag root) {
        Score64Manager manager = new Score64Manager();

        ListTag objList = root.m_128437_("Objectives", Tag.TAG_COMPOUND);
        for (int i = 0; i < objList.size(); i++) {
            Score64Objective obj = Score64Objective.fromNbt(objList.m_128728_(i));
            manager.objectives.put(obj.getName(), obj);
            if (!manager.values.containsKey(obj.getName())) {
                manager.values.put(obj.getName(), new LinkedHashMap<>());
            }
        }

        CompoundTag valuesTag = root.m_128469_("Values");
        for (String objName : valuesTag.m_128431_()) {
            // A Values entry with no matching objective is still loaded, though hasObjective
            // reports that name as missing.
            Map<String, Long> holderMap = manager.values.computeIfAbsent(objName, k -> new LinkedHashMap<>());
            CompoundTag objValues = valuesTag.m_128469_(objName);
            for (String holder : objValues.m_128431_()) {
                holderMap.put(holder, objValues.m_128454_(holder));
            }
        }
        return manager;
    }
}
