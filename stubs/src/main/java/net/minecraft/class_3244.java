// Stand-in for Minecraft 1.21.1's ServerPlayNetworkHandler (class_3244): only what the mods call.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import standin.host.Host;

public class class_3244 {
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, class_3222 player) {
        field_14140 = player;
        player.field_13987 = this;
    }

    public class_3222 method_32311() { return field_14140; }

    // The packet reaches the player's screen at once: it prints.
    public void method_14364(class_2596 packet) {
        String line = "[" + field_14140.method_7334().getName() + "] ";
        if (packet instanceof class_5894 p) line += "actionbar: " + Host.format(p.text());
        else if (packet instanceof class_5904 p) line += "title: " + Host.format(p.text());
        else if (packet instanceof class_5903 p) line += "subtitle: " + Host.format(p.text());
        else if (packet instanceof class_5905 p) line += "title times: " + p.method_34194() + "/" + p.method_34195() + "/" + p.method_34196();
        else line += "packet " + packet;
        Host.print(line);
    }
}
