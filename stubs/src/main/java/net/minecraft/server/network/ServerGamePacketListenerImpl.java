// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a player's connection; what it sends is printed.
package net.minecraft.server.network;

import java.io.PrintStream;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {

    private final String playerName;
    private final PrintStream out;

    public ServerGamePacketListenerImpl(String playerName, PrintStream out) {
        this.playerName = playerName;
        this.out = out;
    }

    public void m_9829_(Packet<?> packet) {
        out.println("[to " + playerName + "] " + packet);
    }
}
