// Stand-in for Minecraft 1.20.1 (the game cannot be had here): an entity selector, resolved against the source that runs the command.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * {@code @s @e @a @p @r} with options {@code type=[!]id, tag=[!]name, limit=n,
 * sort=nearest|furthest|random|arbitrary}, a player name, or an entity UUID.
 */
public class EntitySelector {

    private static final DynamicCommandExceptionType UNKNOWN_OPTION =
            new DynamicCommandExceptionType(o -> new LiteralMessage("Unknown option '" + o + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR =
            new DynamicCommandExceptionType(o -> new LiteralMessage("Unknown selector type '" + o + "'"));
    private static final SimpleCommandExceptionType EXPECTED_END =
            new SimpleCommandExceptionType(new LiteralMessage("Expected end of options"));
    private static final SimpleCommandExceptionType INVALID_NAME =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));

    private char kind;
    @Nullable
    private String playerName;
    @Nullable
    private UUID uuid;
    private final List<ResourceLocation> types = new ArrayList<>();
    private final List<ResourceLocation> notTypes = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private final List<String> notTags = new ArrayList<>();
    private int limit = Integer.MAX_VALUE;
    private String sort = "arbitrary";

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector selector = new EntitySelector();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            int start = reader.getCursor();
            char kind = reader.canRead() ? reader.read() : ' ';
            if ("seapr".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + kind);
            }
            selector.kind = kind;
            if (kind == 'p' || kind == 'r') selector.limit = 1;
            if (kind == 'p') selector.sort = "nearest";
            if (kind == 'r') selector.sort = "random";
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                selector.readOptions(reader);
            }
            return selector;
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty()) throw INVALID_NAME.createWithContext(reader);
        try {
            if (text.length() == 36) {
                selector.uuid = UUID.fromString(text);
                return selector;
            }
        } catch (IllegalArgumentException ignored) {
        }
        // A name of any length is kept in this stub; the game refuses a non-UUID name longer than
        // 16 characters.
        selector.playerName = text;
        return selector;
    }

    private void readOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            String option = reader.readUnquotedString();
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            boolean negated = reader.canRead() && reader.peek() == '!';
            if (negated) reader.skip();
            // Only type, tag, limit and sort are known here. Options the game takes, such as
            // distance, x, name, scores or gamemode, are refused as unknown.
            switch (option) {
                case "type" -> (negated ? notTypes : types).add(ResourceLocationArgument.read(reader));
                case "tag" -> (negated ? notTags : tags).add(reader.readUnquotedString());
                // A limit below 1 is taken in this stub, while the game refuses it.
                case "limit" -> limit = reader.readInt();
                // Any word is accepted, and findEntities treats an unknown one as arbitrary. The
                // game rejects any sort other than nearest, furthest, random or arbitrary.
                case "sort" -> sort = reader.readUnquotedString();
                default -> {
                    reader.setCursor(start);
                    throw UNKNOWN_OPTION.createWithContext(reader, option);
                }
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            } else if (!reader.canRead() || reader.peek() != ']') {
                throw EXPECTED_END.createWithContext(reader);
            }
        }
        reader.expect(']');
    }

    /** At most one entity: @s, @p, @r, a name, a UUID, or a limit of 1. */
    public boolean isSingle() {
        return kind != 'e' && kind != 'a' || limit <= 1;
    }

    public List<Entity> findEntities(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer player = source.m_81377_().getPlayerByName(playerName);
            if (player != null) found.add(player);
            return found;
        }
        if (uuid != null) {
            // Only the source's own level is searched for the UUID, whereas the game looks through
            // every loaded level.
            for (Entity e : source.m_81372_().getEntities()) {
                if (e.m_20148_().equals(uuid)) found.add(e);
            }
            return found;
        }
        List<? extends Entity> candidates = switch (kind) {
            case 's' -> source.getEntity() == null ? List.of() : List.of(source.getEntity());
            // With no position option, the game's @e covers every level, not just the source's.
            case 'e' -> source.m_81372_().getEntities();
            default -> source.m_81377_().getPlayers();
        };
        for (Entity e : candidates) {
            if (!types.isEmpty() && !types.contains(e.getType().getId())) continue;
            if (notTypes.contains(e.getType().getId())) continue;
            if (!e.getTags().containsAll(tags) || notTags.stream().anyMatch(e.getTags()::contains)) continue;
            found.add(e);
        }
        Comparator<Entity> byDistance = Comparator.comparingDouble(e -> e.position().distanceToSqr(source.m_81371_()));
        switch (sort) {
            case "nearest" -> found.sort(byDistance);
            case "furthest" -> found.sort(byDistance.reversed());
            case "random" -> Collections.shuffle(found);
            default -> {
                // arbitrary: the order entities were added in
            }
        }
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }
}
