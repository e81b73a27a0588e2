// Stand-in for Minecraft 1.21.1's NbtSizeTracker (class_2505): only what the mods call.
package net.minecraft;

public class class_2505 {
    // The only tracker the mods use sets no limit, so nothing needs counting.
    public static class_2505 method_53898() { return new class_2505(); }
}
