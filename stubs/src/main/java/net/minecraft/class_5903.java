// Stand-in for Minecraft 1.21.1's SubtitleS2CPacket (class_5903): only what the mods call.
package net.minecraft;

public record class_5903(class_2561 text) implements class_2596 {
}
