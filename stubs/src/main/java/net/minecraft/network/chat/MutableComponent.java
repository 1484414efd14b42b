// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a component that can be appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MutableComponent implements Component {

    // English text of the translation keys the host itself sends; any other key renders as itself.
    private static final Map<String, String> ENGLISH = Map.ofEntries(
            Map.entry("commands.data.entity.modified", "Modified entity data of %s"),
            Map.entry("commands.data.entity.query", "%s has the following entity data: %s"),
            Map.entry("commands.data.entity.get", "%s on %s after scale factor of %s is %s"),
            Map.entry("commands.data.block.modified", "Modified block data of %s, %s, %s"),
            Map.entry("commands.data.block.query", "%s, %s, %s has the following block data: %s"),
            Map.entry("commands.data.block.get", "%s on block %s, %s, %s after scale factor of %s is %s"),
            Map.entry("commands.data.storage.modified", "Modified storage %s"),
            Map.entry("commands.data.storage.query", "Storage %s has the following contents: %s"),
            Map.entry("commands.data.storage.get", "%s in storage %s after scale factor of %s is %s"));

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            sb.append(text);
        } else {
            Object[] rendered = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                rendered[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            // Only the nine keys in ENGLISH get English text here. The game's server loads its
            // whole en_us table, so it renders every vanilla key. Here, any other key renders as
            // the bare key, or, for a block or entity key, as a name that nameOf builds.
            String pattern = ENGLISH.get(key);
            sb.append(pattern != null ? String.format(pattern, rendered) : nameOf(key));
        }
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    /** A block or entity key such as "entity.minecraft.text_display" reads "Text Display"; other keys read as themselves. */
    private static String nameOf(String key) {
        if (!key.startsWith("block.") && !key.startsWith("entity.")) return key;
        StringBuilder name = new StringBuilder();
        for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
