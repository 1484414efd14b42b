// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

import java.util.Objects;

/** A text tag. Immutable; SNBT writes it quoted. */
public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    /** Returns a tag holding {@code value} (which must not be null). */
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    /**
     * Quotes {@code text} for SNBT: single quotes when it holds a {@code "} but no {@code '},
     * otherwise double quotes. The chosen quote and backslashes are escaped with a backslash.
     */
    public static String quoteAndEscape(String text) {
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder(text.length() + 2).append(quote);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == quote || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append(quote).toString();
    }

    @Override
    public byte m_7060_() {
        return TAG_STRING;
    }

    @Override
    public StringTag m_6426_() {
        // Immutable, so the tag itself serves as its copy.
        return this;
    }

    /** Returns the raw text, unquoted. */
    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        return quoteAndEscape(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
