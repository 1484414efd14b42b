// Stand-in for Minecraft 1.20.1 (the game cannot be had here): /setblock <pos> <block>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class SetBlockCommand {

    private SetBlockCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.m_82127_("setblock")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("block", BlockStateArgument.m_234650_(context))
                                .executes(ctx -> {
                                    BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
                                    ctx.getSource().m_81372_().m_7731_(pos, BlockStateArgument.m_116123_(ctx, "block").m_114669_(), 3);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos), true);
                                    return 1;
                                }))));
    }
}
