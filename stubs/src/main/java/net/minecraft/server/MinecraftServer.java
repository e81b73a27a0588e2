// Stand-in for Minecraft 1.21.1's MinecraftServer: only what the mods and the host call.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.*;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3324 field_4550 = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final class_3218 overworld = new class_3218(this);
    private volatile boolean field_4544 = true;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        try {
            Files.createDirectories(method_27050(class_5218.field_24182));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public Path method_27050(class_5218 path) { return worldDir.resolve(path.method_27423()); }
    public class_3324 method_3760() { return field_4550; }
    public class_2170 method_3734() { return commandManager; }
    public class_2168 method_3739() { return new class_2168(this, null, "Server", 4); }
    public class_3218 method_30002() { return overworld; }
    public int method_3835(GameProfile profile) { return field_4550.method_14569(profile) ? 4 : 0; }
    /**
     * The argument is ignored and only the running flag clears; Minecraft also joins the server
     * thread when it is true.
     */
    public void method_3747(boolean waitForShutdown) { field_4544 = false; }
    public boolean method_3806() { return field_4544; }
}
