// Stand-in for Minecraft 1.21.1's CommandRegistryAccess (class_7157): only what the mods call.
package net.minecraft;

public interface class_7157 extends class_7225.class_7874 {
}
