// Stand-in for Minecraft 1.20.1 (the game cannot be had here): the server's command dispatcher and its own commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.ExecuteCommand;
import net.minecraft.server.commands.FunctionCommand;
import net.minecraft.server.commands.HelpCommand;
import net.minecraft.server.commands.ScoreboardCommand;
import net.minecraft.server.commands.SetBlockCommand;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.commands.data.DataCommands;

import org.slf4j.Logger;

public class Commands {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the host's own commands; mods add theirs afterwards through RegisterCommandsEvent. */
    public Commands(CommandBuildContext buildContext) {
        // This stub registers only these seven commands, far fewer than Minecraft's own set.
        ExecuteCommand.register(dispatcher);
        FunctionCommand.register(dispatcher);
        HelpCommand.register(dispatcher);
        SummonCommand.register(dispatcher);
        SetBlockCommand.register(dispatcher, buildContext);
        ScoreboardCommand.register(dispatcher);
        DataCommands.register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /**
     * Parses and runs one command line (a leading '/' is allowed). An error is sent to the source
     * as a failure and gives 0.
     */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<CommandSourceStack> parse = dispatcher.parse(new StringReader(line), source);
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            // This stub sends only the raw message, while Minecraft's performCommand also sends a
            // second line showing the input around the error position.
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
