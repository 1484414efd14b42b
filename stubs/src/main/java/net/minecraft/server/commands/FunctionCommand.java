// Stand-in for Minecraft 1.20.1 (the game cannot be had here): /function <name>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.FunctionArgument;
import net.minecraft.network.chat.Component;

public final class FunctionCommand {

    private FunctionCommand() {}

    /** Runs each named function with output suppressed and at most permission 2. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("function")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("name", FunctionArgument.functions())
                        .executes(ctx -> {
                            int total = 0;
                            var functions = FunctionArgument.m_120910_(ctx, "name");
                            CommandSourceStack source = ctx.getSource().m_81324_().withMaximumPermission(2);
                            for (CommandFunction function : functions) {
                                total += source.m_81377_().m_129890_().m_136112_(function, source);
                            }
                            int result = total;
                            String name = functions.size() == 1 ? functions.iterator().next().m_77981_().toString()
                                    : functions.size() + " functions";
                            // Sends literal English here; the game sends
                            // commands.function.success.single or .multiple, so for several
                            // functions its text reads "from N functions".
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Executed " + result + " commands from function " + name), true);
                            return result;
                        })));
    }
}
