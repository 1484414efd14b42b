// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command error with a user-facing message and, when known, the input and cursor position. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    /** How many characters before the cursor are shown in {@link #getContext()}. */
    public static final int CONTEXT_AMOUNT = 10;
    /** The errors raised by the reader, the argument types and the dispatcher. */
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final transient CommandExceptionType type;
    private final transient Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message text, followed by " at position N: ..." when the input is known. */
    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        if (context != null) {
            text += " at position " + cursor + ": " + context;
        }
        return text;
    }

    /** The message without the position. */
    public Message getRawMessage() {
        return message;
    }

    /** Up to {@link #CONTEXT_AMOUNT} characters before the cursor, then "<--[HERE]"; null if unknown. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int end = Math.min(input.length(), cursor);
        StringBuilder builder = new StringBuilder();
        if (end > CONTEXT_AMOUNT) {
            builder.append("...");
        }
        builder.append(input, Math.max(0, end - CONTEXT_AMOUNT), end);
        builder.append("<--[HERE]");
        return builder.toString();
    }

    public CommandExceptionType getType() {
        return type;
    }

    /** The position in the input, or -1 if unknown. */
    public int getCursor() {
        return cursor;
    }
}
