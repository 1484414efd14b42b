// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a block id such as minecraft:sand.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockStateArgument implements ArgumentType<BlockInput> {

    private static final DynamicCommandExceptionType UNKNOWN_BLOCK =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));

    private final CommandBuildContext context;

    private BlockStateArgument(CommandBuildContext context) {
        this.context = context;
    }

    public static BlockStateArgument m_234650_(CommandBuildContext context) {
        return new BlockStateArgument(context);
    }

    public static BlockInput m_116123_(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, BlockInput.class);
    }

    @Override
    public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only an id is read here, and the default state of the block is returned. The game also
        // accepts [property=value] and {nbt} after the id.
        ResourceLocation id = ResourceLocationArgument.read(reader);
        Block block = context.lookupBlock(id);
        if (block == null) {
            reader.setCursor(start);
            throw UNKNOWN_BLOCK.createWithContext(reader, id);
        }
        return new BlockInput(block.m_49966_());
    }
}
