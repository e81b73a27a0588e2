// Stand-in for Minecraft 1.21.1's DefaultedList (class_2371): only what the mods call.
package net.minecraft;

import java.util.*;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> field_11115;
    private final E field_11116;

    private class_2371(List<E> delegate, E initialElement) {
        field_11115 = delegate;
        field_11116 = initialElement;
    }

    /**
     * Lists made here can't shrink: remove(int) throws in this stub, while the game's
     * DefaultedList removes from its backing list.
     */
    public static <E> class_2371<E> method_10211() { return new class_2371<>(new ArrayList<>(), null); }

    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        Object[] array = new Object[size];
        Arrays.fill(array, Objects.requireNonNull(defaultValue));
        return new class_2371<>(Arrays.asList((E[]) array), defaultValue);
    }

    @Override
    public E get(int index) { return field_11115.get(index); }
    @Override
    public E set(int index, E element) { return field_11115.set(index, Objects.requireNonNull(element)); }
    @Override
    public void add(int index, E element) { field_11115.add(index, Objects.requireNonNull(element)); }
    @Override
    public int size() { return field_11115.size(); }

    @Override
    public void clear() {
        if (field_11116 == null) super.clear();
        else for (int i = 0; i < size(); i++) set(i, field_11116);
    }
}
