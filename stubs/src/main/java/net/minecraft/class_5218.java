// Stand-in for Minecraft 1.21.1's WorldSavePath (class_5218): only what the mods call.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    public static final class_5218 field_24182 = new class_5218("playerdata");
    private final String field_24189;

    private class_5218(String relativePath) { field_24189 = relativePath; }
    public String method_27423() { return field_24189; }
}
