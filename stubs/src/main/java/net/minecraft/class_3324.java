// Stand-in for Minecraft 1.21.1's PlayerManager (class_3324): only what the mods and the host call.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import net.minecraft.server.MinecraftServer;
import standin.host.Host;

public class class_3324 {
    private final MinecraftServer field_14360;
    public final List<class_3222> field_14351 = new ArrayList<>(); // public: the host adds joining players
    private final Set<UUID> ops = new HashSet<>();

    public class_3324(MinecraftServer server) { field_14360 = server; }
    public List<class_3222> method_14571() { return field_14351; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : field_14351) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 p : field_14351) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void method_43514(class_2561 message, boolean overlay) {
        Host.print("[Server] chat: " + Host.format(message));
        for (class_3222 p : List.copyOf(field_14351)) p.method_7353(message, overlay);
    }

    /**
     * This stub only records the id, while the game also stores a permission level, saves its
     * operator list and resends the player's commands.
     */
    public void method_14582(GameProfile profile) { ops.add(profile.getId()); }
    public boolean method_14569(GameProfile profile) { return ops.contains(profile.getId()); }

    private Path datFile(class_3222 player) {
        return field_14360.method_27050(class_5218.field_24182).resolve(player.method_5667() + ".dat");
    }

    /**
     * An unreadable file throws UncheckedIOException here, while the game logs the failure and
     * goes on without the data.
     */
    public Optional<class_2487> method_14600(class_3222 player) {
        Path file = datFile(player);
        if (!Files.exists(file)) return Optional.empty();
        try (InputStream in = Files.newInputStream(file)) {
            class_2487 nbt = class_2507.method_10629(in, class_2505.method_53898());
            player.method_5651(nbt);
            return Optional.of(nbt);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /**
     * Failures throw UncheckedIOException here, where the game logs them, and no backup of the
     * previous file is kept, unlike the game's .dat_old.
     */
    public void method_14577(class_3222 player) {
        Path file = datFile(player);
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(tmp)) {
                class_2507.method_10634(player.method_5647(new class_2487()), out);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void method_14611(class_3222 player) {
        method_14577(player);
        field_14351.remove(player);
    }

    public void method_14617() { for (class_3222 p : field_14351) method_14577(p); }
}
