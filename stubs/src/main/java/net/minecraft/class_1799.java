// Stand-in for Minecraft 1.21.1's ItemStack (class_1799): only what the mods call.
package net.minecraft;

public final class class_1799 {
    private static final class_1792 AIR = class_1792.byId("minecraft:air");
    public static final class_1799 field_8037 = new class_1799(AIR, 0);
    private final class_1792 field_8038;
    private final int field_8031;

    public class_1799(class_1792 item, int count) {
        field_8038 = item == null ? AIR : item;
        field_8031 = count;
    }

    public boolean method_7960() { return field_8038 == AIR || field_8031 <= 0; }
    public class_1792 method_7909() { return method_7960() ? AIR : field_8038; }
    public int method_7947() { return method_7960() ? 0 : field_8031; }

    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(field_8038, field_8031);
    }

    // areEqual: the same item and count; no stack carries components here.
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && a.method_7947() == b.method_7947();
    }

    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", field_8038.toString());
        nbt.method_10569("count", field_8031);
        return nbt;
    }

    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        // Any well-formed id gives an item here, while the game's registry gives an empty stack
        // for an id it does not know.
        class_1792 item = class_1792.byId(nbt.method_10558("id"));
        int count = nbt.method_10573("count", 99) ? nbt.method_10550("count") : 1;
        return item == null || item == AIR || count < 1 || count > 99 ? field_8037 : new class_1799(item, count);
    }

    @Override
    public String toString() { return method_7947() + " " + method_7909(); }
}
