/*
 * Loot condition that compares two 64-bit scores, each chosen by its own holder and objective,
 * using one of six relational operators given as a string. test resolves both holders with
 * Score64RangeCondition.resolveHolder and looks both values up in the Score64Manager reached from
 * the context's level. It fails if either side is missing, and otherwise applies the operator. The
 * nested Serializer maps the five string settings to JSON keys, with other_target and
 * other_objective in snake case.
 */
package dev.kate.dphelper.score64.predicate;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import dev.kate.dphelper.score64.Score64Manager;

import javax.annotation.Nonnull;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

public class Score64CompareCondition implements LootItemCondition {

    private final String target;
    private final String objective;
    private final String otherTarget;
    private final String otherObjective;
    /**
     * One of ==, !=, <, <=, >= or >, and any other string makes every test return false.
     */
    private final String operation;

    public Score64CompareCondition(String target, String objective, String otherTarget, String otherObjective, String operation) {
        this.target = target;
        this.objective = objective;
        this.otherTarget = otherTarget;
        this.otherObjective = otherObjective;
        this.operation = operation;
    }

    @Nonnull
    @Override
    public LootItemConditionType m_7940_() {
        return Score64Predicates.SCORE64_COMPARE.get();
    }

    @Override
    public boolean test(@Nonnull LootContext ctx) {
        String holderA = Score64RangeCondition.resolveHolder(ctx, target);
        String holderB = Score64RangeCondition.resolveHolder(ctx, otherTarget);
        // Both sides must resolve, so an entity target with no matching context entity makes the
        // whole comparison false rather than comparing against zero.
        if (holderA == null || holderB == null) return false;

        ServerLevel level = ctx.m_78952_();
        Score64Manager mgr = Score64Manager.get(level.m_7654_());

        // An objective that does not exist fails the test instead of being treated as empty.
        if (!mgr.hasObjective(objective) || !mgr.hasObjective(otherObjective)) return false;

        Long valA = mgr.getValue(objective, holderA);
        Long valB = mgr.getValue(otherObjective, holderB);
        // A holder with no value for the objective also fails, so even != is false when one side
        // has no score.
        if (valA == null || valB == null) return false;

        return switch (operation) {
            // equals compares the boxed Long values by content, so 5 and 5 match even when they
            // are different Long objects.
            case "==" -> valA.equals(valB);
            case "!=" -> !valA.equals(valB);
            // Here the values are unboxed; for example, A = 3 and B = 7 gives true for <, <= and
            // != and false for the other operators.
            case "<" -> valA < valB;
            case "<=" -> valA <= valB;
            case ">=" -> valA >= valB;
            case ">" -> valA > valB;
            default -> false;
        };
    }

    /**
     * All five keys are written and read unconditionally, with no optional fields, unlike the
     * range conditions.
     */
    public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<Score64CompareCondition> {

        @Override
        public void m_6170_(@Nonnull JsonObject json, @Nonnull Score64CompareCondition cond, @Nonnull JsonSerializationContext ctx) {
            json.addProperty("target", cond.target);
            json.addProperty("objective", cond.objective);
            json.addProperty("other_target", cond.otherTarget);
            json.addProperty("other_objective", cond.otherObjective);
            json.addProperty("operation", cond.operation);
        }

        @Nonnull
        @Override
        public Score64CompareCondition m_7561_(@Nonnull JsonObject json, @Nonnull JsonDeserializationContext ctx) {
            String target = GsonHelper.m_13906_(json, "target");
            String objective = GsonHelper.m_13906_(json, "objective");
            String otherTarget = GsonHelper.m_13906_(json, "other_target");
            String otherObjective = GsonHelper.m_13906_(json, "other_objective");
            String operation = GsonHelper.m_13906_(json, "operation");
            return new Score64CompareCondition(target, objective, otherTarget, otherObjective, operation);
        }
    }
}
