/*
 * Registers the three custom loot condition types under the dphelper namespace through a Forge
 * DeferredRegister, each built around its condition's Serializer. Each condition's m_7940_ returns
 * one of these entries, so the entries must be registered before any condition is asked for its
 * type.
 */
package dev.kate.dphelper.score64.predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class Score64Predicates
{
    public static final DeferredRegister<LootItemConditionType> CONDITION_TYPES = DeferredRegister.create(Registries.f_256976_, "dphelper");

    /**
     * The registered name combines with the namespace to form the id that selects this condition
     * in data, such as dphelper:score64_range.
     */
    public static final RegistryObject<LootItemConditionType> SCORE64_RANGE = CONDITION_TYPES.register("score64_range", () -> new LootItemConditionType(new Score64RangeCondition.Serializer()));
    public static final RegistryObject<LootItemConditionType> SCORE64_COMPARE = CONDITION_TYPES.register("score64_compare", () -> new LootItemConditionType(new Score64CompareCondition.Serializer()));
    public static final RegistryObject<LootItemConditionType> NBT_NUMERIC_RANGE = CONDITION_TYPES.register("nbt_numeric_range", () -> new LootItemConditionType(new NbtNumericRangeCondition.Serializer()));
}
