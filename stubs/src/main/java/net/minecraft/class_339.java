// Stand-in for Minecraft 1.21.1's ClickableWidget (class_339): only what the mods and host call.
package net.minecraft;

/** A widget with a label; the stand-in keeps no position, as nothing reads it. */
public abstract class class_339 implements class_4068, class_364 {
    private final class_2561 field_22754;

    protected class_339(class_2561 message) { field_22754 = message; }

    public class_2561 method_25369() { return field_22754; }

    /** Widgets draw nothing here; the host lists them from the screen's children. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}
}
