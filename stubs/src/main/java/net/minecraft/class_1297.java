// Stand-in for Minecraft 1.21.1's Entity (class_1297): only what the mods call.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    protected UUID field_6021 = UUID.randomUUID();
    private double x, y = 64, z; // field_22467 (a Vec3d) in the game

    public UUID method_5667() { return field_6021; }
    public MinecraftServer method_5682() { return null; }
    public class_5455 method_56673() { return method_5682().method_30002().method_30349(); }

    public class_2487 method_5647(class_2487 nbt) {
        class_2499 pos = new class_2499();
        for (double d : new double[] {x, y, z}) pos.add(class_2489.method_23241(d));
        nbt.method_10566("Pos", pos);
        method_5652(nbt);
        return nbt;
    }

    // As in the game, a missing "Pos" reads as 0, 0, 0.
    public void method_5651(class_2487 nbt) {
        class_2499 pos = nbt.method_10554("Pos", 6);
        x = pos.method_10611(0);
        y = pos.method_10611(1);
        z = pos.method_10611(2);
        method_5749(nbt);
    }

    protected abstract void method_5652(class_2487 nbt);

    protected abstract void method_5749(class_2487 nbt);
}
