// Stand-in for Minecraft 1.20.1's compound tag command argument (the game cannot be had here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/** A command argument holding one SNBT compound, such as {@code {Motion:[0.0d,1.0d,0.0d]}}. */
public class CompoundTagArgument implements ArgumentType<CompoundTag> {
    /** Returns the argument type. */
    public static CompoundTagArgument m_87657_() {
        return new CompoundTagArgument();
    }

    /** Returns the compound parsed for the argument {@code name}. */
    public static CompoundTag m_87660_(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, CompoundTag.class);
    }

    /** Reads one compound, leaving the cursor just after its closing brace. */
    @Override
    public CompoundTag parse(StringReader reader) throws CommandSyntaxException {
        return new TagParser(reader).readStruct();
    }
}
