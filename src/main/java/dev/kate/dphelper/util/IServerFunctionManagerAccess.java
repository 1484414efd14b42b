package dev.kate.dphelper.util;

import java.util.Deque;

import net.minecraft.server.ServerFunctionManager;

/**
 * Duck-interface exposing internal state of {@code ServerFunctionManager}.
 */
public interface IServerFunctionManagerAccess {
    /**
     * The dphelper$ prefix keeps these names apart from the manager's own methods.
     */
    boolean dphelper$isExecuting();
    Deque<ServerFunctionManager.QueuedCommand> dphelper$getCommandQueue();
}
