// Stand-in for Minecraft 1.20.1 (the game cannot be had here): x y z, each absolute or '~' relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record Coordinates(boolean[] relative, double[] values) {

    /** Reads three coordinates; absolute ones must be whole numbers when integers is set. */
    public static Coordinates parse(StringReader reader, boolean integers) throws CommandSyntaxException {
        boolean[] relative = new boolean[3];
        double[] values = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) reader.expect(' ');
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                values[i] = integers ? reader.readInt() : reader.readDouble();
            }
        }
        return new Coordinates(relative, values);
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 base = source.m_81371_();
        return new Vec3(
                values[0] + (relative[0] ? base.f_82479_ : 0),
                values[1] + (relative[1] ? base.f_82480_ : 0),
                values[2] + (relative[2] ? base.f_82481_ : 0));
    }

    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 pos = getPosition(source);
        return BlockPos.containing(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }
}
