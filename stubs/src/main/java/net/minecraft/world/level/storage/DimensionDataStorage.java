// Stand-in for Minecraft 1.20.1 (the game cannot be had here): saved data by name, one SNBT file each under <world>/data.
package net.minecraft.world.level.storage;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

public class DimensionDataStorage {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(String name) {
        // Files here are SNBT text; the game keeps each saved data as a compressed NBT file named
        // with .dat.
        return dataFolder.resolve(name + ".snbt");
    }

    /** The cached data of that name, else the one loaded from its file, else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data;
        Path file = file(name);
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag root = TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8));
                data = load.apply(root.m_128469_("data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (CommandSyntaxException e) {
                LOGGER.error("Could not read saved data {}: {}", file, e.getMessage());
                data = create.get();
            }
        } else {
            data = create.get();
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty data to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(file(e.getKey()), root.toString(), StandardCharsets.UTF_8);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            data.setDirty(false);
        }
    }
}
