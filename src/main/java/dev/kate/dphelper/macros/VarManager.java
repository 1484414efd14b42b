/*
 * Server-wide store of string variables grouped by namespace, kept as a SavedData object so it is
 * written to and read back from NBT. get(MinecraftServer) fetches or creates the single instance
 * held by the server's level data storage under DATA_NAME. Mutating methods call m_77762_ only
 * when something changed, and remove deletes a namespace once its last key goes, so absent and
 * empty namespaces look the same to readers. Readers get unmodifiable views, not copies.
 */
package dev.kate.dphelper.macros;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class VarManager extends SavedData {

    /**
     * Name under which the level data storage keys this object; changing it leaves earlier stored
     * variables behind under the old name.
     */
    private static final String DATA_NAME = "dphelper_vars";

    /**
     * Namespace to key to value; both levels are LinkedHashMaps, so listings and saves keep
     * insertion order.
     */
    private final Map<String, Map<String, String>> namespaces = new LinkedHashMap<>();

    /**
     * Passes load for existing stored data and the constructor for a fresh store; both VarCommand
     * and VarEntry reach the store only through this.
     */
    public static VarManager get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                VarManager::load,
                VarManager::new,
                DATA_NAME);
    }

    private Map<String, String> getOrCreateNamespace(String namespace) {
        // Only set creates namespaces, so reads never add empty entries.
        return namespaces.computeIfAbsent(namespace, k -> new LinkedHashMap<>());
    }

    public Set<String> getNamespaces() {
        // Live read-only view: it reflects later additions and removals.
        return Collections.unmodifiableSet(this.namespaces.keySet());
    }

    /**
     * Returns false, without calling m_77762_, when the namespace is absent.
     */
    public boolean removeNamespace(String namespace) {
        if (this.namespaces.remove(namespace) != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public void set(String namespace, String key, String value) {
        // Overwrites an existing key; m_77762_ is called even when the value is unchanged.
        getOrCreateNamespace(namespace).put(key, value);
        m_77762_();
    }

    @Nullable
    public String get(String namespace, String key) {
        Map<String, String> ns = this.namespaces.get(namespace);
        if (ns == null)
            return null;
        return ns.get(key);
    }

    public String getOrDefault(String namespace, String key, String defaultValue) {
        String value = get(namespace, key);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns false for a missing namespace or key; on success an emptied namespace is dropped, so
     * removing the only key of "ns" leaves "ns" out of getNamespaces.
     */
    public boolean remove(String namespace, String key) {
        Map<String, String> ns = this.namespaces.get(namespace);
        if (ns == null)
            return false;
        boolean removed = ns.remove(key) != null;
        if (removed) {
            if (ns.isEmpty()) {
                this.namespaces.remove(namespace);
            }
            m_77762_();
        }
        return removed;
    }

    /**
     * Returns an empty set for an unknown namespace, otherwise a live read-only view.
     */
    public Set<String> getKeys(String namespace) {
        Map<String, String> ns = this.namespaces.get(namespace);
        if (ns == null)
            return Collections.emptySet();
        return Collections.unmodifiableSet(ns.keySet());
    }

    /**
     * Returns an empty map for an unknown namespace, otherwise a live read-only view.
     */
    public Map<String, String> getAll(String namespace) {
        Map<String, String> ns = this.namespaces.get(namespace);
        if (ns == null)
            return Collections.emptyMap();
        return Collections.unmodifiableMap(ns);
    }

    public boolean has(String namespace, String key) {
        Map<String, String> ns = this.namespaces.get(namespace);
        return ns != null && ns.containsKey(key);
    }

    @Nonnull
    @Override
    public CompoundTag m_7176_(@Nonnull CompoundTag root) {
        CompoundTag nsTag = new CompoundTag();
        for (var nsEntry : this.namespaces.entrySet()) {
            CompoundTag vars = new CompoundTag();
            for (var varEntry : nsEntry.getValue().entrySet()) {
                vars.m_128359_(varEntry.getKey(), varEntry.getValue());
            }
            nsTag.m_128365_(nsEntry.getKey(), vars);
        }
        root.m_128365_("Namespaces", nsTag);
        return root;
    }

    /**
     * A missing "Namespaces" compound yields an empty store, as the lookups produce empty
     * compounds.
     */
    public static VarManager load(CompoundTag root) {
        VarManager manager = new VarManager();
        CompoundTag nsTag = root.m_128469_("Namespaces");
        for (String nsName : nsTag.m_128431_()) {
            CompoundTag vars = nsTag.m_128469_(nsName);
            Map<String, String> map = new LinkedHashMap<>();
            for (String key : vars.m_128431_()) {
                // Only string-typed tags are kept; other tag types are silently dropped.
                if (vars.m_128425_(key, Tag.TAG_STRING)) {
                    map.put(key, vars.m_128461_(key));
                }
            }
            manager.namespaces.put(nsName, map);
        }
        return manager;
    }
}
