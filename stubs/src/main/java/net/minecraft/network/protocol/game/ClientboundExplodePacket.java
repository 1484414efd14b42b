// Stand-in for Minecraft 1.20.1 (the game cannot be had here): tells a client of an explosion and its knockback.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public class ClientboundExplodePacket implements Packet<Object> {

    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final List<BlockPos> toBlow;
    private final Vec3 knockback;

    public ClientboundExplodePacket(double x, double y, double z, float power, List<BlockPos> toBlow, Vec3 knockback) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        this.toBlow = List.copyOf(toBlow);
        // A null knockback stays null here and prints as "null"; the game's packet stores zero
        // knockback instead.
        this.knockback = knockback;
    }

    @Override
    public String toString() {
        return "ClientboundExplodePacket at " + x + " " + y + " " + z + ", power " + power + ", "
                + toBlow.size() + " block(s), knockback " + knockback;
    }
}
