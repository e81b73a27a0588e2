// Stand-in for Minecraft 1.21.1's PlayerEntity (class_1657): only what the mods call.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1297 {
    private final class_1661 field_7514 = new class_1661(this);
    protected class_1730 field_7486 = new class_1730();
    public final class_1723 field_7498;
    public class_1703 field_7512;
    private final GameProfile field_7507;

    protected class_1657(GameProfile profile) {
        field_7507 = profile;
        field_6021 = profile.getId();
        field_7498 = new class_1723(field_7514, true, this);
        field_7512 = field_7498;
    }

    public class_1661 method_31548() { return field_7514; }
    public class_1730 method_7274() { return field_7486; }
    public GameProfile method_7334() { return field_7507; }
    public void method_7353(class_2561 message, boolean overlay) { }

    public void method_7346() {
        field_7512.method_7595(this);
        field_7512 = field_7498;
    }

    /**
     * The game also writes the selected slot, experience, abilities and more here; this stub
     * writes only the Inventory and EnderItems lists.
     */
    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10566("Inventory", field_7514.method_7384(new class_2499()));
        nbt.method_10566("EnderItems", field_7486.method_7660(method_56673()));
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        field_7514.method_7397(nbt.method_10554("Inventory", 10));
        if (nbt.method_10573("EnderItems", 9)) field_7486.method_7659(nbt.method_10554("EnderItems", 10), method_56673());
    }
}
