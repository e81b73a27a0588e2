// Stand-in for Minecraft 1.21.1's RegistryWrapper (class_7225): only what the mods call.
package net.minecraft;

public interface class_7225 {
    // The registries an item stack is encoded with. The stand-in's stacks carry no components
    // that would need them; items are looked up by id (class_1792).
    interface class_7874 {
    }
}
