// Stand-in for Minecraft 1.21.1's ServerPlayerEntity (class_3222): only what the mods call.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import standin.host.Host;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    private String dimension = "minecraft:overworld";
    private int gameMode; // 0 survival

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(profile);
        field_13995 = server;
    }

    @Override
    public MinecraftServer method_5682() { return field_13995; }

    public class_2168 method_5671() {
        return new class_2168(field_13995, this, method_7334().getName(), field_13995.method_3835(method_7334()));
    }

    public boolean method_5687(int level) { return field_13995.method_3835(method_7334()) >= level; }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        // This stub prints the message, where the game sends it to the player's client in a game
        // message packet.
        Host.print("[" + method_7334().getName() + "] " + (overlay ? "actionbar: " : "chat: ") + Host.format(message));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("playerGameType", gameMode);
        nbt.method_10582("Dimension", dimension);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10573("playerGameType", 99)) gameMode = nbt.method_10550("playerGameType");
        if (nbt.method_10573("Dimension", 8)) dimension = nbt.method_10558("Dimension");
    }
}
