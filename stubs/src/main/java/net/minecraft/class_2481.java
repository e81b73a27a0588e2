// Stand-in for Minecraft 1.21.1's NbtByte (class_2481): only what the mods call.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2481 extends class_2514 {
    private final byte field_11498;

    private class_2481(byte value) { field_11498 = value; }
    /**
     * Makes a new one on each call; the game caches all 256 values.
     */
    public static class_2481 method_23233(byte value) { return new class_2481(value); }
    @Override
    public Number method_10702() { return field_11498; }
    @Override
    public byte method_10711() { return 1; }

    @Override
    public void method_10713(DataOutput output) throws IOException { output.writeByte(field_11498); }
}
