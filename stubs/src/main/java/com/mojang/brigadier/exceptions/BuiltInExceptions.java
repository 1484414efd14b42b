// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** The error types used by the reader, the argument types and the dispatcher. */
public class BuiltInExceptions {
    /**
     * The first value is printed as the bound and the second as the found value. Brigadier's own
     * bound errors take the found value first, so a call written for Brigadier that passes (found,
     * bound) gets the two numbers swapped in this stub's message.
     */
    private final Dynamic2CommandExceptionType integerTooLow = new Dynamic2CommandExceptionType(
            (min, found) -> new LiteralMessage("Integer must not be less than " + min + ", found " + found));
    private final Dynamic2CommandExceptionType integerTooHigh = new Dynamic2CommandExceptionType(
            (max, found) -> new LiteralMessage("Integer must not be more than " + max + ", found " + found));
    private final Dynamic2CommandExceptionType longTooLow = new Dynamic2CommandExceptionType(
            (min, found) -> new LiteralMessage("Long must not be less than " + min + ", found " + found));
    private final Dynamic2CommandExceptionType longTooHigh = new Dynamic2CommandExceptionType(
            (max, found) -> new LiteralMessage("Long must not be more than " + max + ", found " + found));
    /**
     * Brigadier also has floatTooLow and floatTooHigh bound errors; this stub defines neither, so
     * only the integer, long and double bound errors exist here.
     */
    private final Dynamic2CommandExceptionType doubleTooLow = new Dynamic2CommandExceptionType(
            (min, found) -> new LiteralMessage("Double must not be less than " + min + ", found " + found));
    private final Dynamic2CommandExceptionType doubleTooHigh = new Dynamic2CommandExceptionType(
            (max, found) -> new LiteralMessage("Double must not be more than " + max + ", found " + found));

    private final DynamicCommandExceptionType literalIncorrect = new DynamicCommandExceptionType(
            expected -> new LiteralMessage("Expected literal " + expected));

    private final SimpleCommandExceptionType readerExpectedStartOfQuote =
            new SimpleCommandExceptionType(new LiteralMessage("Expected quote to start a string"));
    private final SimpleCommandExceptionType readerExpectedEndOfQuote =
            new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
    private final DynamicCommandExceptionType readerInvalidEscape = new DynamicCommandExceptionType(
            c -> new LiteralMessage("Invalid escape sequence '\\" + c + "' in quoted string"));
    private final DynamicCommandExceptionType readerInvalidBool = new DynamicCommandExceptionType(
            value -> new LiteralMessage("Invalid bool, expected true or false but found '" + value + "'"));
    private final SimpleCommandExceptionType readerExpectedBool =
            new SimpleCommandExceptionType(new LiteralMessage("Expected bool"));
    private final DynamicCommandExceptionType readerInvalidInt = new DynamicCommandExceptionType(
            value -> new LiteralMessage("Invalid integer '" + value + "'"));
    private final SimpleCommandExceptionType readerExpectedInt =
            new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));
    private final DynamicCommandExceptionType readerInvalidLong = new DynamicCommandExceptionType(
            value -> new LiteralMessage("Invalid long '" + value + "'"));
    private final SimpleCommandExceptionType readerExpectedLong =
            new SimpleCommandExceptionType(new LiteralMessage("Expected long"));
    private final DynamicCommandExceptionType readerInvalidDouble = new DynamicCommandExceptionType(
            value -> new LiteralMessage("Invalid double '" + value + "'"));
    private final SimpleCommandExceptionType readerExpectedDouble =
            new SimpleCommandExceptionType(new LiteralMessage("Expected double"));
    private final DynamicCommandExceptionType readerInvalidFloat = new DynamicCommandExceptionType(
            value -> new LiteralMessage("Invalid float '" + value + "'"));
    private final SimpleCommandExceptionType readerExpectedFloat =
            new SimpleCommandExceptionType(new LiteralMessage("Expected float"));
    private final DynamicCommandExceptionType readerExpectedSymbol = new DynamicCommandExceptionType(
            symbol -> new LiteralMessage("Expected '" + symbol + "'"));

    private final SimpleCommandExceptionType dispatcherUnknownCommand =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private final SimpleCommandExceptionType dispatcherIncompleteCommand =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private final SimpleCommandExceptionType dispatcherUnknownArgument =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private final SimpleCommandExceptionType dispatcherExpectedArgumentSeparator = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    /** Arguments: (min, found). */
    public Dynamic2CommandExceptionType integerTooLow() {
        return integerTooLow;
    }

    /** Arguments: (max, found). */
    public Dynamic2CommandExceptionType integerTooHigh() {
        return integerTooHigh;
    }

    /** Arguments: (min, found). */
    public Dynamic2CommandExceptionType longTooLow() {
        return longTooLow;
    }

    /** Arguments: (max, found). */
    public Dynamic2CommandExceptionType longTooHigh() {
        return longTooHigh;
    }

    /** Arguments: (min, found). */
    public Dynamic2CommandExceptionType doubleTooLow() {
        return doubleTooLow;
    }

    /** Arguments: (max, found). */
    public Dynamic2CommandExceptionType doubleTooHigh() {
        return doubleTooHigh;
    }

    public DynamicCommandExceptionType literalIncorrect() {
        return literalIncorrect;
    }

    public SimpleCommandExceptionType readerExpectedStartOfQuote() {
        return readerExpectedStartOfQuote;
    }

    public SimpleCommandExceptionType readerExpectedEndOfQuote() {
        return readerExpectedEndOfQuote;
    }

    public DynamicCommandExceptionType readerInvalidEscape() {
        return readerInvalidEscape;
    }

    public DynamicCommandExceptionType readerInvalidBool() {
        return readerInvalidBool;
    }

    public SimpleCommandExceptionType readerExpectedBool() {
        return readerExpectedBool;
    }

    public DynamicCommandExceptionType readerInvalidInt() {
        return readerInvalidInt;
    }

    public SimpleCommandExceptionType readerExpectedInt() {
        return readerExpectedInt;
    }

    public DynamicCommandExceptionType readerInvalidLong() {
        return readerInvalidLong;
    }

    public SimpleCommandExceptionType readerExpectedLong() {
        return readerExpectedLong;
    }

    public DynamicCommandExceptionType readerInvalidDouble() {
        return readerInvalidDouble;
    }

    public SimpleCommandExceptionType readerExpectedDouble() {
        return readerExpectedDouble;
    }

    public DynamicCommandExceptionType readerInvalidFloat() {
        return readerInvalidFloat;
    }

    public SimpleCommandExceptionType readerExpectedFloat() {
        return readerExpectedFloat;
    }

    public DynamicCommandExceptionType readerExpectedSymbol() {
        return readerExpectedSymbol;
    }

    /** Input remains and no command node matched at all. */
    public SimpleCommandExceptionType dispatcherUnknownCommand() {
        return dispatcherUnknownCommand;
    }

    /** All input was read but the last matched node has no command. */
    public SimpleCommandExceptionType dispatcherIncompleteCommand() {
        return dispatcherIncompleteCommand;
    }

    /** Input remains after some nodes matched. */
    public SimpleCommandExceptionType dispatcherUnknownArgument() {
        return dispatcherUnknownArgument;
    }

    /** An argument was followed by something other than a space. */
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() {
        return dispatcherExpectedArgumentSeparator;
    }
}
