// Stand-in for Minecraft 1.21.1's NbtCompound (class_2487): only what the mods call.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.*;

public class class_2487 implements class_2520 {
    /**
     * Keeps keys in insertion order, so method_10541 and method_10713 list them as added; the
     * game's compound holds a HashMap, whose order follows hashing.
     */
    private final Map<String, class_2520> field_11515 = new LinkedHashMap<>();

    public Set<String> method_10541() { return field_11515.keySet(); }
    public boolean method_33133() { return field_11515.isEmpty(); }
    /**
     * A null element is stored here, whereas the game's put throws IllegalArgumentException for
     * it.
     */
    public class_2520 method_10566(String key, class_2520 element) { return field_11515.put(key, element); }
    public void method_10567(String key, byte value) { method_10566(key, class_2481.method_23233(value)); }
    public void method_10569(String key, int value) { method_10566(key, class_2497.method_23247(value)); }
    public void method_10582(String key, String value) { method_10566(key, class_2519.method_23256(value)); }
    public class_2520 method_10580(String key) { return field_11515.get(key); }
    public void method_10551(String key) { field_11515.remove(key); }

    // type 99 stands for any number, as in the game
    public boolean method_10573(String key, int type) {
        class_2520 e = field_11515.get(key);
        return e != null && (e.method_10711() == type || type == 99 && e instanceof class_2514);
    }

    public int method_10550(String key) {
        return method_10573(key, 99) ? ((class_2514) method_10580(key)).method_10701() : 0;
    }

    public byte method_10571(String key) {
        return method_10573(key, 99) ? ((class_2514) method_10580(key)).method_10698() : 0;
    }

    public String method_10558(String key) {
        return method_10573(key, 8) ? ((class_2519) method_10580(key)).method_10714() : "";
    }

    public class_2499 method_10554(String key, int type) {
        return method_10580(key) instanceof class_2499 list && (list.isEmpty() || list.field_11551 == type)
                ? list : new class_2499();
    }

    @Override
    public byte method_10711() { return 10; }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        for (Map.Entry<String, class_2520> e : field_11515.entrySet()) {
            output.writeByte(e.getValue().method_10711());
            output.writeUTF(e.getKey());
            e.getValue().method_10713(output);
        }
        output.writeByte(0);
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        field_11515.forEach((k, v) -> copy.method_10566(k, v.method_10707()));
        return copy;
    }

    @Override
    public class_2520 method_10707() { return method_10553(); }
}
