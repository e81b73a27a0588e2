package net.renroza.playerguard.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * PlayerGuard's settings, saved to JSON as playerguard.json in the directory
 * passed to {@link #load(Path)}.
 *
 * Every field is public directly — there are no setter methods. Other code
 * reads values straight off PlayerGuardConfig.get() (e.g.
 * PlayerGuardConfig.get().snapshotIntervalMinutes()). Gson writes and reads
 * the JSON file via reflection over those same fields.
 */
public final class PlayerGuardConfig {
    /**
     * Gson builds the object through the implicit no-arg constructor, so these initializers stay
     * in effect for any key missing from the file.
     */
    public boolean enabled = true;
    public int snapshotIntervalMinutes = 60;
    public boolean snapshotOnJoin = false;
    public boolean snapshotOnDisconnect = true;
    public int retentionDays = 30;
    public int permissionLevel = 3;
    public int lookupPageSize = 5;

    /**
     * Gson reads and writes fields only, so these accessors have no effect on the JSON.
     */
    public boolean enabled() { return enabled; }
    public int snapshotIntervalMinutes() { return snapshotIntervalMinutes; }
    public boolean snapshotOnJoin() { return snapshotOnJoin; }
    public boolean snapshotOnDisconnect() { return snapshotOnDisconnect; }
    public int retentionDays() { return retentionDays; }
    public int permissionLevel() { return permissionLevel; }
    public int lookupPageSize() { return lookupPageSize; }

    /**
     * Gson skips static fields, so instance, configDir and GSON never end up in playerguard.json.
     */
    private static PlayerGuardConfig instance;
    private static Path configDir;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Returns the loaded config. Falls back to hard-coded defaults if load()
     * hasn't run yet.
     */
    public static PlayerGuardConfig get() {
        // load() later replaces this object, so a reference taken before load() or reload() keeps
        // the old values.
        if (instance == null) {
            instance = new PlayerGuardConfig();
        }
        return instance;
    }

    /**
     * Reads the existing file, or uses defaults if there is none, then writes
     * the result back so the file always lists every setting.
     */
    public static void load(Path dir) {
        configDir = dir;
        try {
            Files.createDirectories(configDir);
            Path file = configDir.resolve("playerguard.json");
            if (Files.exists(file)) {
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    PlayerGuardConfig loaded = GSON.fromJson(r, PlayerGuardConfig.class);
                    // Gson returns null for an empty file, which falls back to defaults here.
                    instance = loaded != null ? loaded : new PlayerGuardConfig();
                }
            } else {
                instance = new PlayerGuardConfig();
            }
            // Writing back fills in any keys the file lacked, with their defaults.
            save();
        } catch (IOException e) {
            // Only IOException is caught here; Gson's parse errors are unchecked and reach the
            // caller. Defaults chosen here are not written to disk.
            instance = new PlayerGuardConfig(); // IO failure - fall back to defaults
        }
    }

    /** Re-reads the file from disk, if load() has run before. */
    public static void reload() {
        if (configDir != null) {
            load(configDir);
        }
    }

    /** Writes the current config to disk. Does nothing before load() has run. */
    public static void save() {
        // configDir is set only by load(), so nothing is written before then.
        if (configDir == null) return;
        try {
            Files.createDirectories(configDir);
            Path file = configDir.resolve("playerguard.json");
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(instance, w);
            }
        } catch (IOException ignored) {
            // A failed save is not worth a crash.
        }
    }
}
