// Stand-in for Brigadier's StringReader: only what the stand-in calls. Error texts are Minecraft's.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(StringReader other) {
        string = other.string;
        cursor = other.cursor;
    }

    public StringReader(String string) { this.string = string; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException { return (int) readNumber("integer", Integer.MIN_VALUE, Integer.MAX_VALUE); }
    public long readLong() throws CommandSyntaxException { return readNumber("long", Long.MIN_VALUE, Long.MAX_VALUE); }

    private long readNumber(String kind, long min, long max) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '.' || peek() == '-')) skip();
        if (cursor == start) throw error("Expected " + kind);
        String number = string.substring(start, cursor);
        try {
            long value = Long.parseLong(number);
            if (value >= min && value <= max) return value;
        } catch (NumberFormatException e) {
            // reported below
        }
        cursor = start;
        throw error("Invalid " + kind + " '" + number + "'");
    }

    /**
     * Brigadier's StringReader has no such method; its errors come from built-in exception types,
     * while here each carries the message with this reader's input and cursor.
     */
    public CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(this);
    }
}
