// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a datapack function, its lines parsed once at load.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerFunctionManager;

public class CommandFunction {

    private final ResourceLocation id;
    private final Entry[] entries;

    public CommandFunction(ResourceLocation id, Entry[] entries) {
        this.id = id;
        this.entries = entries;
    }

    public ResourceLocation m_77981_() {
        return id;
    }

    public Entry[] m_77989_() {
        return entries;
    }

    /**
     * Trims each line, skips blank and '#' lines, and parses the rest; a line that does not parse
     * refuses the whole file.
     */
    public static CommandFunction fromLines(ResourceLocation id, CommandDispatcher<CommandSourceStack> dispatcher,
                                            CommandSourceStack source, List<String> lines) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            ParseResults<CommandSourceStack> parse = dispatcher.parse(new StringReader(line), source);
            try {
                // Only a parse that stopped early or found no command is refused; nothing runs here.
                CommandEntry.check(parse);
            } catch (CommandSyntaxException e) {
                throw new IllegalArgumentException("Whilst parsing command on line " + (i + 1) + ": " + e.getMessage());
            }
            entries.add(new CommandEntry(parse));
        }
        return new CommandFunction(id, entries.toArray(new Entry[0]));
    }

    public interface Entry {

        void m_142134_(ServerFunctionManager manager, CommandSourceStack source, Deque<ServerFunctionManager.QueuedCommand> queue,
                       int maxDepth, int depth, @Nullable ServerFunctionManager.TraceCallbacks callbacks) throws CommandSyntaxException;
    }

    /** A parsed command line, run with the source the function step is executed with. */
    public static class CommandEntry implements Entry {

        private final ParseResults<CommandSourceStack> parse;

        public CommandEntry(ParseResults<CommandSourceStack> parse) {
            this.parse = parse;
        }

        /** Throws the error a parse that stopped early, or ended without a command, would give. */
        static void check(ParseResults<CommandSourceStack> parse) throws CommandSyntaxException {
            if (parse.getReader().canRead() || parse.getContext().getCommand() == null) {
                parse.getContext().getDispatcher().execute(parse);
            }
        }

        @Override
        public void m_142134_(ServerFunctionManager manager, CommandSourceStack source, Deque<ServerFunctionManager.QueuedCommand> queue,
                              int maxDepth, int depth, @Nullable ServerFunctionManager.TraceCallbacks callbacks) throws CommandSyntaxException {
            if (callbacks != null) callbacks.m_142256_(depth, parse.getReader().getString());
            CommandDispatcher<CommandSourceStack> dispatcher = parse.getContext().getDispatcher();
            dispatcher.execute(new ParseResults<>(parse.getContext().copy().withSource(source), parse.getReader(), parse.getExceptions()));
        }

        @Override
        public String toString() {
            return parse.getReader().getString();
        }
    }
}
