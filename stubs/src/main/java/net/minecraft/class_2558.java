// Stand-in for Minecraft 1.21.1's ClickEvent (class_2558): only what the mods call.
package net.minecraft;

public class class_2558 {
    public class_2558(class_2559 action, String value) {}

    public enum class_2559 {
        field_11750
    }
}
