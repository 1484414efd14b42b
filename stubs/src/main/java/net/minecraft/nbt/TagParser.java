// Stand-in for Minecraft 1.20.1's NBT tags (the game cannot be had here).
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads SNBT: compounds {@code {k:v}}, lists {@code [a,b]}, int arrays
 * {@code [I;…]}, quoted strings (either quote) and unquoted values typed by their
 * shape ({@code 1b} byte, {@code 2s} short, {@code 3} int, {@code 4L} long, {@code 1.5f} float,
 * {@code 2.5d} or {@code 2.5} double, {@code true}/{@code false} byte 1/0, anything else a string).
 * Suffixes are case-insensitive and whitespace may appear between tokens.
 */
public class TagParser {
    private static final SimpleCommandExceptionType EXPECTED_KEY =
        new SimpleCommandExceptionType(new LiteralMessage("Expected key"));
    private static final SimpleCommandExceptionType EXPECTED_VALUE =
        new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    private static final SimpleCommandExceptionType TRAILING_DATA =
        new SimpleCommandExceptionType(new LiteralMessage("Unexpected trailing data"));
    /** Takes the rest of the message, e.g. {@code "int into list of double"}. */
    private static final DynamicCommandExceptionType CANNOT_INSERT =
        new DynamicCommandExceptionType(what -> new LiteralMessage("Can't insert " + what));
    /** Takes the description of what was expected, e.g. {@code "':'"}. */
    private static final DynamicCommandExceptionType EXPECTED =
        new DynamicCommandExceptionType(what -> new LiteralMessage("Expected " + what));
    /** Takes the name of the structure left open, e.g. {@code "compound"}. */
    private static final DynamicCommandExceptionType UNCLOSED =
        new DynamicCommandExceptionType(what -> new LiteralMessage("Unclosed " + what));

    private static final String INTEGER = "[-+]?(?:0|[1-9][0-9]*)";
    private static final String DECIMAL = "[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?";
    private static final Pattern BYTE = Pattern.compile(INTEGER + "b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile(INTEGER + "s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile(INTEGER);
    private static final Pattern LONG = Pattern.compile(INTEGER + "l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile(
        "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile(
        "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile(DECIMAL, Pattern.CASE_INSENSITIVE);

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    /** Parses {@code text}, which must hold exactly one compound (surrounding whitespace allowed). */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readStruct();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) {
            throw TRAILING_DATA.createWithContext(parser.reader);
        }
        return tag;
    }

    /** Reads one compound, leaving the cursor just after its closing brace. */
    public CompoundTag readStruct() throws CommandSyntaxException {
        reader.skipWhitespace();
        expect('{', null);
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            String key = readKey();
            reader.skipWhitespace();
            expect(':', null);
            tag.m_128365_(key, readValue());
            if (!readSeparator()) {
                break;
            }
        }
        expect('}', "compound");
        return tag;
    }

    /** Reads one value of any kind. */
    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw EXPECTED_VALUE.createWithContext(reader);
        }
        char c = reader.peek();
        if (c == '{') {
            return readStruct();
        }
        if (c == '[') {
            // The stand-in's only typed array is [I;…], the form of an entity's UUID.
            boolean intArray = charAt(reader.getCursor() + 1) == 'I' && charAt(reader.getCursor() + 2) == ';';
            return intArray ? readIntArray() : readList();
        }
        if (StringReader.isQuotedStringStart(c)) {
            return StringTag.valueOf(reader.readQuotedString());
        }
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw EXPECTED_VALUE.createWithContext(reader);
        }
        return typeUnquoted(text);
    }

    private String readKey() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw EXPECTED_KEY.createWithContext(reader);
        }
        if (StringReader.isQuotedStringStart(reader.peek())) {
            return reader.readQuotedString();
        }
        String key = reader.readUnquotedString();
        if (key.isEmpty()) {
            throw EXPECTED_KEY.createWithContext(reader);
        }
        return key;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[', null);
        ListTag list = new ListTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.addTag(list.size(), value)) {
                reader.setCursor(start);
                throw CANNOT_INSERT.createWithContext(reader,
                    typeName(value.m_7060_()) + " into list of " + typeName(list.getElementType()));
            }
            if (!readSeparator()) {
                break;
            }
        }
        expect(']', "list");
        return list;
    }

    /** Reads {@code [I;…]}; byte, short and int values fit. */
    private Tag readIntArray() throws CommandSyntaxException {
        reader.skip();
        reader.skip();
        reader.skip();
        int elementType = Tag.TAG_INT;
        List<Long> values = new ArrayList<>();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            byte type = value.m_7060_();
            // Integer type ids grow with width (byte 1 to long 4); float and double are above them.
            if (!(value instanceof NumericTag number) || type > elementType) {
                reader.setCursor(start);
                throw CANNOT_INSERT.createWithContext(reader,
                    typeName(type) + " into " + typeName(elementType) + " array");
            }
            values.add(number.m_7046_());
            if (!readSeparator()) {
                break;
            }
        }
        expect(']', "array");
        return new IntArrayTag(values.stream().mapToInt(Long::intValue).toArray());
    }

    /** Consumes a comma and the whitespace around it; false (nothing consumed but whitespace) if none. */
    private boolean readSeparator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    /**
     * Consumes {@code c} after any whitespace or fails: "Unclosed {@code structure}" at the end of
     * input when a structure is named (for closing brackets), "Expected 'c'" otherwise.
     */
    private void expect(char c, String structure) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() && structure != null) {
            throw UNCLOSED.createWithContext(reader, structure);
        }
        if (!reader.canRead() || reader.peek() != c) {
            throw EXPECTED.createWithContext(reader, "'" + c + "'");
        }
        reader.skip();
    }

    private char charAt(int index) {
        String text = reader.getString();
        return index < text.length() ? text.charAt(index) : '\0';
    }

    /** Types an unquoted token by its shape; numbers out of range stay strings. */
    private static Tag typeUnquoted(String text) {
        try {
            if (FLOAT.matcher(text).matches()) {
                return FloatTag.valueOf(Float.parseFloat(text.substring(0, text.length() - 1)));
            }
            if (BYTE.matcher(text).matches()) {
                return ByteTag.valueOf(Byte.parseByte(text.substring(0, text.length() - 1)));
            }
            if (LONG.matcher(text).matches()) {
                return LongTag.m_128882_(Long.parseLong(text.substring(0, text.length() - 1)));
            }
            if (SHORT.matcher(text).matches()) {
                return ShortTag.valueOf(Short.parseShort(text.substring(0, text.length() - 1)));
            }
            if (INT.matcher(text).matches()) {
                return IntTag.valueOf(Integer.parseInt(text));
            }
            if (DOUBLE.matcher(text).matches()) {
                return DoubleTag.m_128500_(Double.parseDouble(text.substring(0, text.length() - 1)));
            }
            if (DOUBLE_NO_SUFFIX.matcher(text).matches()) {
                return DoubleTag.m_128500_(Double.parseDouble(text));
            }
        } catch (NumberFormatException e) {
            return StringTag.valueOf(text);
        }
        if (text.equalsIgnoreCase("true")) {
            return ByteTag.valueOf(true);
        }
        if (text.equalsIgnoreCase("false")) {
            return ByteTag.valueOf(false);
        }
        return StringTag.valueOf(text);
    }

    private static String typeName(int type) {
        return switch (type) {
            case Tag.TAG_END -> "nothing";
            case Tag.TAG_BYTE -> "byte";
            case Tag.TAG_SHORT -> "short";
            case Tag.TAG_INT -> "int";
            case Tag.TAG_LONG -> "long";
            case Tag.TAG_FLOAT -> "float";
            case Tag.TAG_DOUBLE -> "double";
            case Tag.TAG_BYTE_ARRAY -> "byte array";
            case Tag.TAG_STRING -> "string";
            case Tag.TAG_LIST -> "list";
            case Tag.TAG_COMPOUND -> "compound";
            case Tag.TAG_INT_ARRAY -> "int array";
            case Tag.TAG_LONG_ARRAY -> "long array";
            default -> "type " + type;
        };
    }
}
