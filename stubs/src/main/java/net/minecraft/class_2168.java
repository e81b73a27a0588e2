// Stand-in for Minecraft 1.21.1's ServerCommandSource (class_2168): only what the mods call.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import standin.host.Host;

public class class_2168 {
    private final MinecraftServer field_9818;
    private final class_1297 field_9820;
    private final String field_9826;
    private final int field_9815;

    public class_2168(MinecraftServer server, class_1297 entity, String name, int level) {
        field_9818 = server;
        field_9820 = entity;
        field_9826 = name;
        field_9815 = level;
    }

    public MinecraftServer method_9211() { return field_9818; }
    public boolean method_9259(int level) { return field_9815 >= level; }
    public class_3222 method_44023() { return field_9820 instanceof class_3222 p ? p : null; }

    /**
     * Prints through the host and ignores broadcastToOps; the game also relays the feedback to
     * operators when that is true.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        Host.print("[" + field_9826 + "] " + Host.format(feedbackSupplier.get()));
    }

    public void method_9213(class_2561 message) {
        Host.print("[" + field_9826 + "] error: " + Host.format(message));
    }
}
