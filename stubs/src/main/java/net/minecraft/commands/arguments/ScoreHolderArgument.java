// Stand-in for Minecraft 1.20.1 (the game cannot be had here): score holders by name, selector, or '*'.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class ScoreHolderArgument implements ArgumentType<ScoreHolderArgument.Result> {

    private static final SimpleCommandExceptionType ERROR_NO_RESULTS =
            new SimpleCommandExceptionType(new LiteralMessage("No relevant score holders could be found"));

    public static final SuggestionProvider<CommandSourceStack> f_108210_ = (ctx, builder) -> {
        List<String> names = new ArrayList<>(List.of("*", "@a", "@e", "@p", "@r", "@s"));
        for (ServerPlayer player : ctx.getSource().m_81377_().getPlayers()) names.add(player.m_6302_());
        return SharedSuggestionProvider.m_82970_(names, builder);
    };

    private final boolean multiple;

    private ScoreHolderArgument(boolean multiple) {
        this.multiple = multiple;
    }

    public static ScoreHolderArgument m_108217_() {
        return new ScoreHolderArgument(false);
    }

    public static ScoreHolderArgument m_108239_() {
        return new ScoreHolderArgument(true);
    }

    /** Names resolved when the command runs; '*' stands for the names the wildcard gives. */
    @FunctionalInterface
    public interface Result {
        Collection<String> getNames(CommandSourceStack source, Supplier<Collection<String>> wildcard) throws CommandSyntaxException;
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            int start = reader.getCursor();
            EntitySelector selector = EntitySelector.parse(reader);
            if (!multiple && !selector.isSingle()) {
                reader.setCursor(start);
                throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.createWithContext(reader);
            }
            return (source, wildcard) -> {
                List<String> names = new ArrayList<>();
                for (Entity e : selector.findEntities(source)) names.add(e.m_6302_());
                if (names.isEmpty()) throw EntityArgument.NO_ENTITIES_FOUND.create();
                return names;
            };
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.equals("*")) {
            return (source, wildcard) -> {
                Collection<String> names = wildcard.get();
                if (names.isEmpty()) throw ERROR_NO_RESULTS.create();
                return names;
            };
        }
        List<String> single = List.of(name);
        return (source, wildcard) -> single;
    }

    public static String m_108223_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<String> names = ctx.getArgument(name, Result.class).getNames(ctx.getSource(), List::of);
        if (names.isEmpty()) throw ERROR_NO_RESULTS.create();
        // More than one name is an error in this stub, while the game's lookup returns the first
        // name it gets.
        if (names.size() > 1) throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        return names.iterator().next();
    }

    /** '*' means every holder the vanilla scoreboard tracks. */
    public static Collection<String> m_108246_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, Result.class).getNames(ctx.getSource(),
                () -> List.copyOf(ctx.getSource().m_81377_().m_129896_().getTrackedPlayers()));
    }
}
