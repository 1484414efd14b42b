// Stand-in for Minecraft 1.20.1's NBT path command argument (the game cannot be had here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.nbt.CollectionTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

/**
 * A command argument naming places inside a tag. Syntax: keys joined by dots ({@code a.b.c}, a key
 * may be quoted: {@code "my key".x}), list or array indexes ({@code Pos[0]}, {@code Pos[-1]} counts
 * from the end), every element ({@code list[]}), and compound filters that keep only compounds
 * holding the filter's keys with equal values ({@code a{b:1}}, {@code list[{id:"x"}]}, or a leading
 * {@code {…}} applied to the root). The path ends at the first space outside quotes and filters.
 */
public class NbtPathArgument implements ArgumentType<NbtPathArgument.NbtPath> {
    private static final SimpleCommandExceptionType INVALID_NODE =
        new SimpleCommandExceptionType(new LiteralMessage("Invalid NBT path element"));
    private static final DynamicCommandExceptionType NOTHING_FOUND =
        new DynamicCommandExceptionType(path -> new LiteralMessage("Found no elements matching " + path));

    /** Returns the argument type. */
    public static NbtPathArgument m_99487_() {
        return new NbtPathArgument();
    }

    /** Returns the path parsed for the argument {@code name}. */
    public static NbtPath m_99498_(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, NbtPath.class);
    }

    @Override
    public NbtPath parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        List<Node> nodes = new ArrayList<>();
        boolean keyRequired = false;
        while (reader.canRead() && reader.peek() != ' ') {
            char c = reader.peek();
            if (!keyRequired && c == '{' && nodes.isEmpty()) {
                nodes.add(new RootFilter(new TagParser(reader).readStruct()));
            } else if (!keyRequired && c == '[' && !nodes.isEmpty()) {
                nodes.add(readBracket(reader));
            } else {
                nodes.add(readKeyNode(reader));
            }
            keyRequired = false;
            if (reader.canRead() && reader.peek() != ' ' && reader.peek() != '[') {
                if (reader.peek() != '.') {
                    throw INVALID_NODE.createWithContext(reader);
                }
                reader.skip();
                keyRequired = true;
            }
        }
        if (keyRequired || nodes.isEmpty()) {
            throw INVALID_NODE.createWithContext(reader);
        }
        return new NbtPath(reader.getString().substring(start, reader.getCursor()), nodes);
    }

    /** Reads a key, quoted or not, and the compound filter that may follow it. */
    private static Node readKeyNode(StringReader reader) throws CommandSyntaxException {
        String key;
        if (StringReader.isQuotedStringStart(reader.peek())) {
            key = reader.readQuotedString();
        } else {
            int start = reader.getCursor();
            while (reader.canRead() && isKeyChar(reader.peek())) {
                reader.skip();
            }
            if (reader.getCursor() == start) {
                throw INVALID_NODE.createWithContext(reader);
            }
            key = reader.getString().substring(start, reader.getCursor());
        }
        if (reader.canRead() && reader.peek() == '{') {
            return new NamedFilter(key, new TagParser(reader).readStruct());
        }
        return new Child(key);
    }

    private static boolean isKeyChar(char c) {
        return " \"'[]{}.".indexOf(c) < 0;
    }

    /** Reads {@code []}, {@code [index]} or {@code [{filter}]}. */
    private static Node readBracket(StringReader reader) throws CommandSyntaxException {
        reader.skip();
        Node node;
        if (reader.canRead() && reader.peek() == ']') {
            node = new AllElements();
        } else if (reader.canRead() && reader.peek() == '{') {
            node = new ElementFilter(new TagParser(reader).readStruct());
        } else {
            node = new Index(reader.readInt());
        }
        if (!reader.canRead() || reader.peek() != ']') {
            throw INVALID_NODE.createWithContext(reader);
        }
        reader.skip();
        return node;
    }

    /**
     * Whether {@code tag} is a compound holding every key of {@code filter} with an equal value;
     * a compound in the filter only needs to match the tag's compound the same way.
     */
    private static boolean matches(CompoundTag filter, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) {
            return false;
        }
        for (String key : filter.m_128431_()) {
            Tag wanted = filter.m_128423_(key);
            Tag found = compound.m_128423_(key);
            boolean same = wanted instanceof CompoundTag nested ? matches(nested, found) : wanted.equals(found);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    /** A parsed path. */
    public static class NbtPath {
        private final String text;
        private final List<Node> nodes;

        NbtPath(String text, List<Node> nodes) {
            this.text = text;
            this.nodes = List.copyOf(nodes);
        }

        /** Returns every tag the path reaches in {@code root} (the tags themselves, not copies). */
        public List<Tag> m_99638_(Tag root) throws CommandSyntaxException {
            List<Tag> current = List.of(root);
            for (Node node : nodes) {
                List<Tag> next = new ArrayList<>();
                for (Tag tag : current) {
                    node.collect(tag, next);
                }
                if (next.isEmpty()) {
                    throw NOTHING_FOUND.create(text);
                }
                current = next;
            }
            return current;
        }

        /**
         * Stores a copy of {@code value} at every place the path reaches in {@code root}, creating
         * missing compounds (or lists, before an index or {@code []}) on the way. Returns how many
         * tags changed: a place that already held an equal value, or a list that refuses the
         * value's type, does not count. Throws when the way to the last step finds nothing.
         */
        public int m_169535_(Tag root, Tag value) throws CommandSyntaxException {
            List<Tag> parents = List.of(root);
            for (int i = 0; i < nodes.size() - 1; i++) {
                Node node = nodes.get(i);
                Node following = nodes.get(i + 1);
                List<Tag> next = new ArrayList<>();
                for (Tag tag : parents) {
                    node.collectOrCreate(tag, following::emptyParent, next);
                }
                if (next.isEmpty()) {
                    throw NOTHING_FOUND.create(text);
                }
                parents = next;
            }
            Node last = nodes.get(nodes.size() - 1);
            int changed = 0;
            for (Tag tag : parents) {
                changed += last.set(tag, value);
            }
            return changed;
        }

        /** Returns the path as it was typed. */
        @Override
        public String toString() {
            return text;
        }
    }

    /** One step of a path, applied to each tag reached by the steps before it. */
    private interface Node {
        /** Adds the tags this step reaches from {@code tag} to {@code out}. */
        void collect(Tag tag, List<Tag> out);

        /** Like {@link #collect}, but first creates a missing child from {@code empty} when it can. */
        default void collectOrCreate(Tag tag, Supplier<Tag> empty, List<Tag> out) {
            collect(tag, out);
        }

        /** Stores copies of {@code value} at the places this step reaches; returns the changes. */
        int set(Tag tag, Tag value);

        /** Returns the empty tag a missing parent of this step should be created as. */
        default Tag emptyParent() {
            return new CompoundTag();
        }
    }

    /** {@code key}: the child of a compound. */
    private record Child(String key) implements Node {
        @Override
        public void collect(Tag tag, List<Tag> out) {
            if (tag instanceof CompoundTag compound && compound.m_128423_(key) != null) {
                out.add(compound.m_128423_(key));
            }
        }

        @Override
        public void collectOrCreate(Tag tag, Supplier<Tag> empty, List<Tag> out) {
            if (tag instanceof CompoundTag compound && !compound.m_128441_(key)) {
                compound.m_128365_(key, empty.get());
            }
            collect(tag, out);
        }

        @Override
        public int set(Tag tag, Tag value) {
            if (!(tag instanceof CompoundTag compound) || value.equals(compound.m_128423_(key))) {
                return 0;
            }
            compound.m_128365_(key, value.m_6426_());
            return 1;
        }
    }

    /** {@code key{filter}}: the child of a compound, if it is a compound matching the filter. */
    private record NamedFilter(String key, CompoundTag filter) implements Node {
        @Override
        public void collect(Tag tag, List<Tag> out) {
            if (tag instanceof CompoundTag compound && matches(filter, compound.m_128423_(key))) {
                out.add(compound.m_128423_(key));
            }
        }

        @Override
        public void collectOrCreate(Tag tag, Supplier<Tag> empty, List<Tag> out) {
            if (tag instanceof CompoundTag compound && !compound.m_128441_(key)) {
                // A new child is made to match: it starts as a copy of the filter.
                compound.m_128365_(key, filter.m_6426_());
            }
            collect(tag, out);
        }

        @Override
        public int set(Tag tag, Tag value) {
            if (!(tag instanceof CompoundTag compound)) {
                return 0;
            }
            Tag old = compound.m_128423_(key);
            if (!matches(filter, old) || value.equals(old)) {
                return 0;
            }
            compound.m_128365_(key, value.m_6426_());
            return 1;
        }
    }

    /** A leading {@code {filter}}: the root itself, if it matches. It cannot be replaced. */
    private record RootFilter(CompoundTag filter) implements Node {
        @Override
        public void collect(Tag tag, List<Tag> out) {
            if (matches(filter, tag)) {
                out.add(tag);
            }
        }

        @Override
        public int set(Tag tag, Tag value) {
            return 0;
        }
    }

    /** {@code [i]}: one element of a list or array; a negative index counts from the end. */
    private record Index(int index) implements Node {
        private int resolve(CollectionTag<?> collection) {
            int i = index < 0 ? collection.size() + index : index;
            return i >= 0 && i < collection.size() ? i : -1;
        }

        @Override
        public void collect(Tag tag, List<Tag> out) {
            if (tag instanceof CollectionTag<?> collection && resolve(collection) >= 0) {
                out.add(collection.get(resolve(collection)));
            }
        }

        @Override
        public int set(Tag tag, Tag value) {
            if (!(tag instanceof CollectionTag<?> collection) || resolve(collection) < 0) {
                return 0;
            }
            int i = resolve(collection);
            if (value.equals(collection.get(i))) {
                return 0;
            }
            return collection.setTag(i, value.m_6426_()) ? 1 : 0;
        }

        @Override
        public Tag emptyParent() {
            return new ListTag();
        }
    }

    /** {@code []}: every element of a list or array. */
    private record AllElements() implements Node {
        @Override
        public void collect(Tag tag, List<Tag> out) {
            if (tag instanceof CollectionTag<?> collection) {
                out.addAll(collection);
            }
        }

        @Override
        public void collectOrCreate(Tag tag, Supplier<Tag> empty, List<Tag> out) {
            if (tag instanceof CollectionTag<?> collection && collection.isEmpty()) {
                collection.addTag(0, empty.get());
            }
            collect(tag, out);
        }

        /** Replaces every element; an empty collection receives the value as its only element. */
        @Override
        public int set(Tag tag, Tag value) {
            if (!(tag instanceof CollectionTag<?> collection)) {
                return 0;
            }
            if (collection.isEmpty()) {
                return collection.addTag(0, value.m_6426_()) ? 1 : 0;
            }
            int changed = 0;
            for (int i = 0; i < collection.size(); i++) {
                if (!value.equals(collection.get(i)) && collection.setTag(i, value.m_6426_())) {
                    changed++;
                }
            }
            return changed;
        }

        @Override
        public Tag emptyParent() {
            return new ListTag();
        }
    }

    /** {@code [{filter}]}: the compound elements of a list that match the filter. */
    private record ElementFilter(CompoundTag filter) implements Node {
        @Override
        public void collect(Tag tag, List<Tag> out) {
            if (tag instanceof CollectionTag<?> collection) {
                for (Tag element : collection) {
                    if (matches(filter, element)) {
                        out.add(element);
                    }
                }
            }
        }

        @Override
        public void collectOrCreate(Tag tag, Supplier<Tag> empty, List<Tag> out) {
            int before = out.size();
            collect(tag, out);
            if (out.size() == before && tag instanceof CollectionTag<?> collection) {
                // Nothing matched: add a compound made to match, if the list takes compounds.
                CompoundTag created = filter.m_6426_();
                if (collection.addTag(collection.size(), created)) {
                    out.add(created);
                }
            }
        }

        @Override
        public int set(Tag tag, Tag value) {
            if (!(tag instanceof CollectionTag<?> collection)) {
                return 0;
            }
            int changed = 0;
            for (int i = 0; i < collection.size(); i++) {
                Tag element = collection.get(i);
                if (matches(filter, element) && !value.equals(element) && collection.setTag(i, value.m_6426_())) {
                    changed++;
                }
            }
            return changed;
        }

        @Override
        public Tag emptyParent() {
            return new ListTag();
        }
    }
}
