// Stand-in for Minecraft 1.21.1's DynamicRegistryManager (class_5455): only what the mods call.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
}
