// Stand-in for Minecraft 1.21.1's ServerWorld (class_3218): only what the mods call.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 {
    private final class_5455 registryManager = new class_5455() {
    };

    public class_3218(MinecraftServer server) {}
    public class_5455 method_30349() { return registryManager; }
}
