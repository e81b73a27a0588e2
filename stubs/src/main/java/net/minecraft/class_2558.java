// Stand-in for Minecraft 1.21.1's ClickEvent (class_2558): only what the mods call.
package net.minecraft;

public class class_2558 {
    private final class_2559 field_11741;
    private final String field_11740;

    public class_2558(class_2559 action, String value) {
        field_11741 = action;
        field_11740 = value;
    }

    public enum class_2559 {
        field_11750
    }
}
