// Stand-in for Minecraft 1.20.1 (the game cannot be had here): /execute in its plainest form.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * {@code execute run <command>}, {@code execute as <targets> run <command>},
 * {@code execute if|unless predicate <id> [run <command>]}, and the {@code store result|success}
 * nodes that mods graft onto.
 */
public final class ExecuteCommand {

    private static final SimpleCommandExceptionType TEST_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Test failed"));
    private static final DynamicCommandExceptionType UNKNOWN_PREDICATE =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown predicate: " + id));

    private ExecuteCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The store result and success nodes have no children and no executes, so no store command
        // parses. The game's store branches go on to block, bossbar, entity, score and storage
        // targets.
        dispatcher.register(Commands.m_82127_("execute")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("run")
                        .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                .executes(ctx -> dispatcher.execute(StringArgumentType.getString(ctx, "command"), ctx.getSource()))))
                .then(Commands.m_82127_("as")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .then(Commands.m_82127_("run")
                                        .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                .executes(ctx -> runAs(ctx, dispatcher))))))
                .then(condition("if", false, dispatcher))
                .then(condition("unless", true, dispatcher))
                .then(Commands.m_82127_("store")
                        .then(Commands.m_82127_("result"))
                        .then(Commands.m_82127_("success"))));
    }

    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> condition(
            String name, boolean negate, CommandDispatcher<CommandSourceStack> dispatcher) {
        return Commands.m_82127_(name)
                .then(Commands.m_82127_("predicate")
                        .then(Commands.m_82129_("predicate", ResourceLocationArgument.m_106984_())
                                .executes(ctx -> {
                                    if (testPredicate(ctx) == negate) throw TEST_FAILED.create();
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Test passed"), false);
                                    return 1;
                                })
                                .then(Commands.m_82127_("run")
                                        .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                .executes(ctx -> testPredicate(ctx) == negate ? 0
                                                        : dispatcher.execute(StringArgumentType.getString(ctx, "command"), ctx.getSource()))))));
    }

    /** Tests the predicate with the level and the source's entity as "this". */
    private static boolean testPredicate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "predicate");
        LootItemCondition condition = ctx.getSource().m_81377_().getLootData().getPredicate(id);
        if (condition == null) throw UNKNOWN_PREDICATE.create(id);
        // Only "this" is passed here; the game also passes the source's position as the origin
        // parameter, which location checks read.
        Map<LootContextParam<?>, Object> params = new HashMap<>();
        if (ctx.getSource().getEntity() != null) params.put(LootContextParams.f_81455_, ctx.getSource().getEntity());
        return condition.test(new LootContext(ctx.getSource().m_81372_(), params));
    }

    /** Runs the command once per entity, as that entity and at its position; gives the sum of the results. */
    private static int runAs(CommandContext<CommandSourceStack> ctx, CommandDispatcher<CommandSourceStack> dispatcher) throws CommandSyntaxException {
        String command = StringArgumentType.getString(ctx, "command");
        int total = 0;
        for (Entity entity : EntityArgument.m_91461_(ctx, "targets")) {
            // Moves each run to the entity's position, sums the results and stops at the first
            // error. The game's execute as keeps the position, counts the runs that succeed and
            // goes on past failures.
            total += dispatcher.execute(command, ctx.getSource().withEntity(entity).withPosition(entity.position()));
        }
        return total;
    }
}
