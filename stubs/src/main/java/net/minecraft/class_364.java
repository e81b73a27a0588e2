// Stand-in for Minecraft 1.21.1's Element (class_364): a screen child.
package net.minecraft;

public interface class_364 {}
