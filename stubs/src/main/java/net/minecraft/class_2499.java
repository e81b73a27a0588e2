// Stand-in for Minecraft 1.21.1's NbtList (class_2499): only what the mods call.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.*;

/**
 * The AbstractList set and remove used here throw UnsupportedOperationException, while the game's
 * NbtList supports both.
 */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> field_11550 = new ArrayList<>();
    byte field_11551; // the type of the elements, 0 while none was added

    @Override
    public class_2520 get(int index) { return field_11550.get(index); }
    public class_2520 method_10534(int index) { return get(index); }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public double method_10611(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2489 d ? d.method_10697() : 0.0;
    }

    @Override
    public int size() { return field_11550.size(); }

    @Override
    public void add(int index, class_2520 element) {
        check(element);
        field_11550.add(index, element);
    }

    private void check(class_2520 element) {
        byte type = element.method_10711();
        if (field_11551 != 0 && type != field_11551) {
            throw new UnsupportedOperationException("Trying to add tag of type " + type + " to list of " + field_11551);
        }
        field_11551 = type;
    }

    @Override
    public byte method_10711() { return 9; }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeByte(isEmpty() ? 0 : field_11551);
        output.writeInt(size());
        for (class_2520 element : field_11550) element.method_10713(output);
    }

    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 element : field_11550) copy.add(element.method_10707());
        return copy;
    }
}
