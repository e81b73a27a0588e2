// Stand-in for Minecraft 1.21.1's NbtInt (class_2497): only what the mods call.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2497 extends class_2514 {
    private final int field_11525;

    private class_2497(int value) { field_11525 = value; }
    /**
     * Always builds a new tag, while the game reuses cached tags for small values.
     */
    public static class_2497 method_23247(int value) { return new class_2497(value); }
    @Override
    public Number method_10702() { return field_11525; }
    @Override
    public byte method_10711() { return 3; }

    @Override
    public void method_10713(DataOutput output) throws IOException { output.writeInt(field_11525); }
}
