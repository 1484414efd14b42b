// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a server with one level, its players and its datapacks.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.CommandStorage;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

public class MinecraftServer implements CommandSource {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path worldFolder;
    private final PrintStream out;
    private final ServerLevel overworld;
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerFunctionManager functions = new ServerFunctionManager();
    private final CommandStorage commandStorage;
    private final LootDataManager lootData = new LootDataManager();
    private final CommandBuildContext buildContext = new CommandBuildContext();
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private Commands commands;

    public MinecraftServer(Path worldFolder, PrintStream out) {
        this.worldFolder = worldFolder;
        this.out = out;
        this.overworld = new ServerLevel(this, worldFolder);
        this.commandStorage = new CommandStorage(overworld.m_8895_());
    }

    /** Builds the host's commands, then lets mods add theirs. */
    public void buildCommands() {
        commands = new Commands(buildContext);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_(), buildContext));
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public ServerFunctionManager m_129890_() {
        return functions;
    }

    public Commands m_129892_() {
        return commands;
    }

    public Scoreboard m_129896_() {
        return scoreboard;
    }

    public CommandStorage m_129897_() {
        return commandStorage;
    }

    public LootDataManager getLootData() {
        return lootData;
    }

    /** A player joins, standing at the level's spawn point. */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer player = new ServerPlayer(overworld, name, new ServerGamePacketListenerImpl(name, out));
        Vec3 spawn = spawnPosition();
        // Each joining player stands exactly on the centre of the spawn block; the game scatters
        // players around spawn within the spawnRadius game rule.
        player.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        overworld.m_7967_(player);
        players.put(name, player);
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players.values());
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        return players.get(name);
    }

    private Vec3 spawnPosition() {
        var spawn = overworld.getSharedSpawnPos();
        return new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    /** The console: permission 4, no entity, at the level's spawn. */
    public CommandSourceStack createCommandSourceStack() {
        // Puts the console at the spawn block's centre, with x and z plus 0.5; the game's console
        // source sits at the block's lower corner.
        return new CommandSourceStack(this, spawnPosition(), overworld, 4, this, null, false);
    }

    @Override
    public void sendSystemMessage(Component message) {
        out.println(message.getString());
    }

    /**
     * Loads every datapack under <world>/datapacks/NAME/data/NAMESPACE/: functions, function tags
     * and predicates.
     */
    public void loadDatapacks() {
        Path packs = worldFolder.resolve("datapacks");
        if (!Files.isDirectory(packs)) return;
        CommandSourceStack functionSource = new CommandSourceStack(CommandSource.NULL, spawnPosition(), overworld, 2, this, null, true);
        Map<ResourceLocation, List<String>> tagValues = new LinkedHashMap<>();
        // Any folder under datapacks counts as a pack here, with no pack.mcmeta needed, and zip
        // files are skipped; the game requires pack.mcmeta and also reads zipped packs.
        for (Path namespaceDir : list(packs).stream().flatMap(pack -> list(pack.resolve("data")).stream()).toList()) {
            String namespace = namespaceDir.getFileName().toString();
            for (Path file : walk(namespaceDir.resolve("functions"), ".mcfunction")) {
                ResourceLocation id = id(namespace, namespaceDir.resolve("functions"), file, ".mcfunction");
                try {
                    functions.addFunction(CommandFunction.fromLines(id, commands.m_82094_(), functionSource, readLines(file)));
                } catch (IllegalArgumentException e) {
                    LOGGER.error("Failed to load function {}: {}", id, e.getMessage());
                }
            }
            for (Path file : walk(namespaceDir.resolve("tags/functions"), ".json")) {
                List<String> values = new ArrayList<>();
                // Only plain strings are read here, so an object entry fails getAsString and a "#"
                // tag reference later throws when read as an id. The game resolves both, and it
                // honours a "replace" flag that this code ignores.
                for (JsonElement value : readJson(file).getAsJsonArray("values")) values.add(value.getAsString());
                tagValues.computeIfAbsent(id(namespace, namespaceDir.resolve("tags/functions"), file, ".json"), k -> new ArrayList<>()).addAll(values);
            }
            for (Path file : walk(namespaceDir.resolve("predicates"), ".json")) {
                ResourceLocation id = id(namespace, namespaceDir.resolve("predicates"), file, ".json");
                try {
                    lootData.putPredicate(id, LootDataManager.readCondition(readJson(file)));
                } catch (RuntimeException e) {
                    LOGGER.error("Couldn't parse predicate {}: {}", id, e.getMessage());
                }
            }
        }
        tagValues.forEach((id, values) -> {
            List<CommandFunction> members = new ArrayList<>();
            for (String value : values) {
                // A missing function here only drops its entry and logs; the game refuses to load
                // the whole tag.
                functions.m_136118_(new ResourceLocation(value)).ifPresentOrElse(members::add,
                        () -> LOGGER.error("Function tag {} names unknown function {}", id, value));
            }
            functions.addTag(id, members);
        });
    }

    /** Writes dirty saved data into the world folder. */
    public void saveAll() {
        overworld.m_8895_().save();
    }

    private static ResourceLocation id(String namespace, Path root, Path file, String extension) {
        String path = root.relativize(file).toString().replace('\\', '/');
        return new ResourceLocation(namespace, path.substring(0, path.length() - extension.length()));
    }

    private static List<Path> list(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Path> walk(Path dir, String extension) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(extension) && Files.isRegularFile(p)).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> readLines(Path file) {
        try {
            return Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject readJson(Path file) {
        try {
            return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
