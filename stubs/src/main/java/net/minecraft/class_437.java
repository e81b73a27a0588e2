// Stand-in for Minecraft 1.21.1's Screen (class_437): only what the mods and host call.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4068 {
    protected final class_2561 field_22785;
    private final List<class_364> field_22786 = new ArrayList<>();
    protected class_310 field_22787;
    public int field_22789, field_22790;
    protected class_327 field_22793;

    protected class_437(class_2561 title) { field_22785 = title; }

    public class_2561 method_25440() { return field_22785; }

    /** children: the widgets in the order they were added. */
    public List<? extends class_364> method_25396() { return field_22786; }

    /** init(client, width, height): sizes the screen and lays it out afresh. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }

    protected void method_25426() {}

    protected void method_41843() {
        method_37067();
        method_25426();
    }

    protected void method_37067() { field_22786.clear(); }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        field_22786.add(child);
        return child;
    }

    /** Draws the background, then the children that are drawable. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_364 child : field_22786) ((class_4068) child).method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: the world behind the screen, blurred and darkened. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) { context.drawBackground(); }

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }
}
