// Stand-in for Minecraft 1.21.1's PlayerInventory (class_1661): only what the mods call (the 36 main slots).
package net.minecraft;

public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_1657 field_7546;

    public class_1661(class_1657 player) { field_7546 = player; }
    @Override
    public int method_5439() { return field_7547.size(); }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < field_7547.size() ? field_7547.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) { field_7547.set(slot, stack); }

    @Override
    public void method_5431() {
        // The game counts changes here for its client sync; the stand-in has no copy to sync.
    }

    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) if (field_7547.get(i).method_7960()) return i;
        return -1;
    }

    public class_2499 method_7384(class_2499 list) {
        return class_1730.writeSlots(field_7547, list, field_7546.method_56673());
    }

    public void method_7397(class_2499 list) {
        class_1730.readSlots(list, field_7547, field_7546.method_56673());
    }
}
