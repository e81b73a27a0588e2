// Stand-in for Minecraft 1.21.1's NbtString (class_2519): only what the mods call.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2519 implements class_2520 {
    private final String field_11590;

    private class_2519(String value) { field_11590 = value; }
    /**
     * Always builds a new tag, while the game returns one shared tag for the empty string.
     */
    public static class_2519 method_23256(String value) { return new class_2519(value); }
    public String method_10714() { return field_11590; }
    @Override
    public byte method_10711() { return 8; }

    @Override
    public void method_10713(DataOutput output) throws IOException { output.writeUTF(field_11590); }

    @Override
    public class_2520 method_10707() { return this; }
}
