// Stand-in for Minecraft 1.20.1 (the game cannot be had here): the compounds of `data … storage`, kept as saved data.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.saveddata.SavedData;

public class CommandStorage {

    private final DimensionDataStorage storage;

    public CommandStorage(DimensionDataStorage storage) {
        this.storage = storage;
    }

    private Contents contents() {
        return storage.m_164861_(Contents::load, Contents::new, "command_storage");
    }

    /** A copy of the compound stored under the id; empty when there is none. */
    public CompoundTag m_78044_(ResourceLocation id) {
        CompoundTag tag = contents().byId.get(id.toString());
        return tag == null ? new CompoundTag() : tag.m_6426_();
    }

    public void m_78046_(ResourceLocation id, CompoundTag tag) {
        Contents contents = contents();
        contents.byId.put(id.toString(), tag.m_6426_());
        contents.m_77762_();
    }

    private static final class Contents extends SavedData {

        private final Map<String, CompoundTag> byId = new LinkedHashMap<>();

        static Contents load(CompoundTag root) {
            Contents contents = new Contents();
            for (String id : root.m_128431_()) contents.byId.put(id, root.m_128469_(id));
            return contents;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag root) {
            byId.forEach(root::m_128365_);
            return root;
        }
    }
}
