// Stand-in for Minecraft 1.20.1 (the game cannot be had here): where a command source's messages go.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {

    /** Drops every message: the output of functions. */
    CommandSource NULL = message -> { };

    void sendSystemMessage(Component message);
}
