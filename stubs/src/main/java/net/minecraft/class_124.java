// Stand-in for Minecraft 1.21.1's Formatting (class_124): only what the mods call.
package net.minecraft;

import java.util.Locale;
import sun.misc.Unsafe;

/**
 * Unlike the game's Formatting, no constant here holds an RGB colour value or a colour index, so
 * no colour can be read as a number.
 */
public enum class_124 {
    field_1074("BLACK", '0'), field_1058("DARK_BLUE", '1'), field_1077("DARK_GREEN", '2'),
    field_1062("DARK_AQUA", '3'), field_1079("DARK_RED", '4'), field_1064("DARK_PURPLE", '5'),
    field_1065("GOLD", '6'), field_1080("GRAY", '7'), field_1063("DARK_GRAY", '8'),
    field_1078("BLUE", '9'), field_1060("GREEN", 'a'), field_1075("AQUA", 'b'), field_1061("RED", 'c'),
    field_1076("LIGHT_PURPLE", 'd'), field_1054("YELLOW", 'e'), field_1068("WHITE", 'f'),
    field_1051("OBFUSCATED", 'k'), field_1067("BOLD", 'l'), field_1055("STRIKETHROUGH", 'm'),
    field_1073("UNDERLINE", 'n'), field_1056("ITALIC", 'o'), field_1070("RESET", 'r');

    private final String field_1057;
    private final char field_1059;
    private final boolean field_1081;

    class_124(String name, char code) {
        field_1057 = name;
        field_1059 = code;
        field_1081 = code >= 'k' && code <= 'o';
    }

    static {
        // In the game these constants are named GOLD etc.; name() answers that name here too.
        try {
            var theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            long offset = unsafe.objectFieldOffset(Enum.class.getDeclaredField("name"));
            for (class_124 f : values()) unsafe.putObject(f, offset, f.field_1057);
        } catch (ReflectiveOperationException e) { throw new ExceptionInInitializerError(e); }
    }

    public static class_124 method_544(char code) {
        char c = Character.toLowerCase(code);
        for (class_124 f : values()) if (f.field_1059 == c) return f;
        return null;
    }

    public static class_124 method_533(String name) {
        if (name == null) return null;
        for (class_124 f : values()) if (sanitize(f.field_1057).equals(sanitize(name))) return f;
        return null;
    }

    private static String sanitize(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
    }

    public boolean method_542() { return field_1081; }
    public boolean method_543() { return !field_1081 && this != field_1070; }
    @Override
    public String toString() { return "\u00a7" + field_1059; }
}
