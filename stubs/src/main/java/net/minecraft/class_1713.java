// Stand-in for Minecraft 1.21.1's SlotActionType (class_1713): only what the mods call.
package net.minecraft;

public enum class_1713 {
    field_7790 // PICKUP
}
