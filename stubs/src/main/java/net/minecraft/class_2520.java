// Stand-in for Minecraft 1.21.1's NbtElement (class_2520): only what the mods call.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    /** COMPOUND_TYPE, the type id of a compound. */
    byte field_33260 = 10;

    byte method_10711();

    void method_10713(DataOutput output) throws IOException;

    class_2520 method_10707();
}
