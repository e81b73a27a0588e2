// Stand-in for Minecraft 1.21.1's EnderChestInventory (class_1730): only what the mods call.
package net.minecraft;

import java.util.List;

public class class_1730 extends class_1277 {
    public class_1730() { super(27); }

    public void method_7659(class_2499 list, class_7225.class_7874 registries) {
        readSlots(list, field_5828, registries);
    }

    public class_2499 method_7660(class_7225.class_7874 registries) {
        return writeSlots(field_5828, new class_2499(), registries);
    }

    // The game's slot-tagged item lists (a byte "Slot" in each stack's compound), shared with class_1661.
    static class_2499 writeSlots(List<class_1799> stacks, class_2499 list, class_7225.class_7874 registries) {
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).method_7960()) continue;
            class_2487 nbt = (class_2487) stacks.get(i).method_57358(registries);
            nbt.method_10567("Slot", (byte) i);
            list.add(nbt);
        }
        return list;
    }

    static void readSlots(class_2499 list, List<class_1799> stacks, class_7225.class_7874 registries) {
        stacks.clear();
        for (int i = 0; i < list.size(); i++) {
            class_2487 nbt = list.method_10602(i);
            int slot = nbt.method_10571("Slot") & 255;
            if (slot < stacks.size()) stacks.set(slot, class_1799.method_57359(registries, nbt));
        }
    }
}
