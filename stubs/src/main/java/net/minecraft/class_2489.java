// Stand-in for Minecraft 1.21.1's NbtDouble (class_2489): only what the mods call.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2489 extends class_2514 {
    private final double field_11520;

    private class_2489(double value) { field_11520 = value; }
    /**
     * Always builds a new tag, while the game hands back one shared tag for zero.
     */
    public static class_2489 method_23241(double value) { return new class_2489(value); }
    @Override
    public Number method_10702() { return field_11520; }
    @Override
    public byte method_10711() { return 6; }

    @Override
    public void method_10713(DataOutput output) throws IOException { output.writeDouble(field_11520); }
}
