// Stand-in for Minecraft 1.20.1 (the game cannot be had here): runs datapack functions through a command queue.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public class ServerFunctionManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** The game rule maxCommandChainLength at its default. */
    private static final int MAX_COMMAND_CHAIN_LENGTH = 65536;

    private final Deque<QueuedCommand> commandQueue = new ArrayDeque<>();
    private final Map<ResourceLocation, CommandFunction> functions = new HashMap<>();
    private final Map<ResourceLocation, List<CommandFunction>> tags = new HashMap<>();
    private boolean running;

    public void addFunction(CommandFunction function) {
        functions.put(function.m_77981_(), function);
    }

    public void addTag(ResourceLocation id, List<CommandFunction> members) {
        tags.put(id, List.copyOf(members));
    }

    public Optional<CommandFunction> m_136118_(ResourceLocation id) {
        return Optional.ofNullable(functions.get(id));
    }

    /** The functions of the tag, or null when there is no such tag. */
    @Nullable
    public Collection<CommandFunction> getTag(ResourceLocation id) {
        return tags.get(id);
    }

    /**
     * Runs the function by draining the command queue and gives the number of steps run. A
     * function called while a run is in progress goes to the front of the queue and gives 0.
     */
    public int m_136112_(CommandFunction function, CommandSourceStack source) {
        CommandFunction.Entry[] entries = function.m_77989_();
        for (int i = entries.length - 1; i >= 0; i--) {
            commandQueue.addFirst(new QueuedCommand(source, 0, entries[i]));
        }
        if (running) {
            return 0;
        }
        running = true;
        int count = 0;
        try {
            while (!commandQueue.isEmpty() && count < MAX_COMMAND_CHAIN_LENGTH) {
                commandQueue.removeFirst().execute(this, commandQueue, MAX_COMMAND_CHAIN_LENGTH, null);
                count++;
            }
        } finally {
            commandQueue.clear();
            running = false;
        }
        return count;
    }

    public record QueuedCommand(CommandSourceStack source, int depth, CommandFunction.Entry entry) {

        /** Runs the step; an error in it ends only this step. */
        public void execute(ServerFunctionManager manager, Deque<QueuedCommand> queue, int maxDepth, @Nullable TraceCallbacks callbacks) {
            try {
                entry.m_142134_(manager, source, queue, maxDepth, depth, callbacks);
            } catch (CommandSyntaxException e) {
                LOGGER.debug("Function step '{}' failed: {}", entry, e.getMessage());
            } catch (RuntimeException e) {
                LOGGER.warn("Function step '{}' threw", entry, e);
            }
        }
    }

    public interface TraceCallbacks {

        void m_142256_(int depth, String command);
    }
}
