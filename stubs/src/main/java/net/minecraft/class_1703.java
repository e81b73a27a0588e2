// Stand-in for Minecraft 1.21.1's ScreenHandler (class_1703): only what the mods call.
package net.minecraft;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    private class_1799 field_29205 = class_1799.field_8037;

    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    public class_1799 method_34255() { return field_29205; }

    // A plain left click (PICKUP): the cursor stack goes onto a slot of the same item as far as it
    // fits (every stand-in item stacks to 64) and the rest stays on the cursor; else the two swap.
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (actionType == class_1713.field_7790 && slotIndex >= 0 && slotIndex < field_7761.size()) {
            class_1735 slot = field_7761.get(slotIndex);
            class_1799 held = field_29205;
            class_1799 inSlot = slot.method_7677();
            if (!held.method_7960() && !inSlot.method_7960() && held.method_7909() == inSlot.method_7909()) {
                int moved = Math.max(0, Math.min(held.method_7947(), 64 - inSlot.method_7947()));
                slot.method_53512(new class_1799(inSlot.method_7909(), inSlot.method_7947() + moved));
                field_29205 = new class_1799(held.method_7909(), held.method_7947() - moved).method_7972();
            } else {
                field_29205 = inSlot;
                slot.method_53512(held);
            }
        }
    }

    // Closing puts the cursor stack back into the player's inventory (lost if it is full).
    public void method_7595(class_1657 player) {
        int free = player.method_31548().method_7376();
        if (!field_29205.method_7960() && free >= 0) player.method_31548().method_5447(free, field_29205);
        field_29205 = class_1799.field_8037;
    }

    public void method_7623() {
        // The game sends changed slots to the client here; the stand-in's client reads them directly.
    }
}
