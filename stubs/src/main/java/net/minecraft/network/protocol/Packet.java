// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a packet sent to a client.
package net.minecraft.network.protocol;

public interface Packet<T> {

    /** A readable form of what the packet carries. */
    String toString();
}
