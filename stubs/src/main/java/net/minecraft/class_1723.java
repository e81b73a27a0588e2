// Stand-in for Minecraft 1.21.1's PlayerScreenHandler (class_1723): only what the mods call.
package net.minecraft;

public class class_1723 extends class_1703 {
    // Slot i shows main inventory slot i (the stand-in has no crafting, armour or offhand slots).
    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        for (int i = 0; i < inventory.field_7547.size(); i++) method_7621(new class_1735(inventory, i, 0, 0));
    }
}
