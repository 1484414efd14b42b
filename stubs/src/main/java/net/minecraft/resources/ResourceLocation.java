// Stand-in for Minecraft 1.20.1 (the game cannot be had here): namespaced ids such as minecraft:stone.
package net.minecraft.resources;

import java.util.Objects;

public class ResourceLocation implements Comparable<ResourceLocation> {

    private final String namespace;
    private final String path;

    /**
     * Reads "ns:path"; a bare "path" means "minecraft:path". Throws on characters an id may not hold.
     */
    public ResourceLocation(String id) {
        int colon = id.indexOf(':');
        this.namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        this.path = colon >= 0 ? id.substring(colon + 1) : id;
        // An empty namespace or path throws here; the game reads ":stone" as minecraft:stone and
        // allows an empty path.
        if (namespace.isEmpty() || !namespace.chars().allMatch(c -> validChar(c, false))) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + id);
        }
        if (path.isEmpty() || !path.chars().allMatch(c -> validChar(c, true))) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + id);
        }
    }

    public ResourceLocation(String namespace, String path) {
        this(namespace + ":" + path);
    }

    public static boolean validChar(int c, boolean inPath) {
        return c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (inPath && c == '/');
    }

    /** Null when the id is malformed. */
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public int compareTo(ResourceLocation o) {
        // Sorts by the whole "ns:path" string; the game compares paths first, then namespaces.
        return toString().compareTo(o.toString());
    }
}
