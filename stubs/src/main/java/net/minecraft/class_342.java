// Stand-in for Minecraft 1.21.1's TextFieldWidget (class_342): only what the mods and host call.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String field_2092 = "";
    private int field_2108 = 32;
    private Consumer<String> field_2088;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(text);
    }

    /** setText: cut to the max length, then the changed listener hears it. */
    public void method_1852(String text) {
        field_2092 = text.length() > field_2108 ? text.substring(0, field_2108) : text;
        method_1874(field_2092);
    }

    public String method_1882() { return field_2092; }

    /** setMaxLength: longer text is cut and reported. */
    public void method_1880(int maxLength) {
        field_2108 = maxLength;
        if (field_2092.length() > maxLength) method_1852(field_2092);
    }

    public void method_1863(Consumer<String> listener) { field_2088 = listener; }

    /** setPlaceholder: the stand-in draws no placeholder. */
    public void method_47404(class_2561 placeholder) {}

    /** onChanged. */
    private void method_1874(String text) {
        if (field_2088 != null) field_2088.accept(text);
    }
}
