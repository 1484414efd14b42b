// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a function id or #tag, looked up when the command runs.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerFunctionManager;

public class FunctionArgument implements ArgumentType<FunctionArgument.Result> {

    /**
     * Both errors carry fixed English text, where the game uses translatable messages.
     */
    private static final DynamicCommandExceptionType UNKNOWN_FUNCTION =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown function " + id));
    private static final DynamicCommandExceptionType UNKNOWN_TAG =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown function tag '" + id + "'"));

    @FunctionalInterface
    public interface Result {
        Collection<CommandFunction> create(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException;
    }

    public static FunctionArgument functions() {
        return new FunctionArgument();
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        boolean tag = reader.canRead() && reader.peek() == '#';
        if (tag) reader.skip();
        ResourceLocation id = ResourceLocationArgument.read(reader);
        if (tag) {
            return ctx -> {
                Collection<CommandFunction> members = ctx.getSource().m_81377_().m_129890_().getTag(id);
                if (members == null) throw UNKNOWN_TAG.create(id);
                return members;
            };
        }
        return ctx -> {
            ServerFunctionManager manager = ctx.getSource().m_81377_().m_129890_();
            return List.of(manager.m_136118_(id).orElseThrow(() -> UNKNOWN_FUNCTION.create(id)));
        };
    }

    @SuppressWarnings("unchecked")
    public static Collection<CommandFunction> m_120910_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, Result.class).create(ctx);
    }
}
