package dev.kate.dphelper.macros;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Registers {@code /return <value>}, {@code /return fail} and {@code /return run <command>}.
 * <p>
 * Lines such as {@code execute ... run return 1} go through the dispatcher instead of becoming a
 * {@link ReturnEntry}, so this command sets {@link ReturnSignal} the same way ReturnEntry does.
 * The command's result is the returned value.
 */
public class ReturnCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("return")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                        .executes(ctx -> signal(IntegerArgumentType.getInteger(ctx, "value"))))
                // fail is shorthand for 0, as in ReturnEntry.
                .then(Commands.m_82127_("fail")
                        .executes(ctx -> signal(0)))
                .then(Commands.m_82127_("run")
                        .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                // The command's result is returned; a command that throws returns 0.
                                .executes(ctx -> signal(ReturnEntry.runForResult(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "command")))))));
    }

    private static int signal(int value) {
        ReturnSignal.set(value);
        return value;
    }
}
