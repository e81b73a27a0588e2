package net.renroza.playerguard.restore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.renroza.playerguard.PlayerGuardMod;
import net.renroza.playerguard.db.Database;
import net.renroza.playerguard.db.PlayerGuardExecutor;
import net.renroza.playerguard.snapshot.CobblemonDataBackup;
import net.renroza.playerguard.snapshot.SnapshotManager;
import net.renroza.playerguard.util.ChatStyle;

/**
 * Applies a stored snapshot back onto a player.
 *
 * <p>For online players, always takes a {@code PRE_RESTORE} snapshot first so
 * the restore itself can be undone.
 *
 * <p>For offline players, we edit the raw {@code .dat} player file directly.
 * This is technically risky -- another mod could write the file at the same
 * moment -- so we always write to a {@code .tmp} file in the same directory
 * before moving it over the original (atomic on the same filesystem).
 */
public final class RestoreManager {
    private RestoreManager() {
    }

    /**
     * Any of the byte arrays may be null when the row has no value for that column.
     */
    public record SnapshotRow(
        long id,
        long time,
        byte[] inventoryNbt,
        byte[] enderChestNbt,
        byte[] cursorNbt,
        byte[] fullNbt,
        byte[] cobblemonFiles
    ) {
    }

    /**
     * Keys in the player's saved NBT that we should never overwrite on a full
     * restore, because they describe state such as position, dimension,
     * gamemode and spawn point that a restore must not change.
     */
    private static final Set<String> UNSAFE_KEYS = Set.of(
        "Pos",
        "Motion",
        "Rotation",
        "Dimension",
        "playerGameType",
        "previousPlayerGameType",
        "FallDistance",
        "PortalCooldown",
        "Air",
        "OnGround",
        "SpawnX",
        "SpawnY",
        "SpawnZ",
        "SpawnDimension",
        "SpawnForced",
        "UUID"
    );

    /** Find the snapshot whose time is closest to (and no later than) {@code atOrBeforeMillis}. */
    public static SnapshotRow findNearest(UUID uuid, long atOrBeforeMillis) {
        // Null means the database is not ready, there is no matching row, or a SQL error occurred;
        // callers cannot tell which.
        if (!Database.isReady()) {
            return null;
        }
        // Picks the newest row at or before the given time. A time earlier than the player's first
        // snapshot returns null.
        String sql = """
            SELECT id, time, inventory_nbt, enderchest_nbt, cursor_nbt, full_nbt, cobblemon_files
            FROM snapshots
            WHERE player_uuid = ? AND time <= ?
            ORDER BY time DESC LIMIT 1
        """;
        synchronized (Database.LOCK) {
            try (PreparedStatement ps = Database.get().prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ps.setLong(2, atOrBeforeMillis);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return null;
                    }
                    return new SnapshotRow(
                        rs.getLong("id"),
                        rs.getLong("time"),
                        rs.getBytes("inventory_nbt"),
                        rs.getBytes("enderchest_nbt"),
                        rs.getBytes("cursor_nbt"),
                        rs.getBytes("full_nbt"),
                        rs.getBytes("cobblemon_files")
                    );
                }
            } catch (SQLException e) {
                PlayerGuardMod.LOGGER.error("PlayerGuard: failed to look up snapshot", e);
                return null;
            }
        }
    }

    /**
     * Returns null in the same cases as findNearest.
     */
    public static SnapshotRow findById(long id) {
        if (!Database.isReady()) {
            return null;
        }
        String sql = """
            SELECT id, time, inventory_nbt, enderchest_nbt, cursor_nbt, full_nbt, cobblemon_files
            FROM snapshots WHERE id = ?
        """;
        synchronized (Database.LOCK) {
            try (PreparedStatement ps = Database.get().prepareStatement(sql)) {
                ps.setLong(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return null;
                    }
                    return new SnapshotRow(
                        rs.getLong("id"),
                        rs.getLong("time"),
                        rs.getBytes("inventory_nbt"),
                        rs.getBytes("enderchest_nbt"),
                        rs.getBytes("cursor_nbt"),
                        rs.getBytes("full_nbt"),
                        rs.getBytes("cobblemon_files")
                    );
                }
            } catch (SQLException e) {
                PlayerGuardMod.LOGGER.error("PlayerGuard: failed to look up snapshot", e);
                return null;
            }
        }
    }

    /** Apply the chosen snapshot to a live player. Triggers a pre-restore snapshot first. */
    public static boolean restoreOnline(
        MinecraftServer server,
        class_3222 player,
        SnapshotRow snapshot
    ) {
        // The PRE_RESTORE snapshot is taken before anything changes. If it throws, nothing is
        // applied.
        try {
            // Always snapshot current state first so the restore itself is reversible.
            SnapshotManager.takeSnapshot(player, SnapshotManager.Reason.PRE_RESTORE);

            // Close any open screen before re-applying.
            player.method_7346();
            // A full NBT snapshot takes priority; the per-list columns are used only when it is
            // null.
            boolean usedFullNbt = snapshot.fullNbt() != null;

            if (usedFullNbt) {
                // Sensitive fields (position, gamemode, etc.) in the snapshot are
                // replaced by the player's current values before it is applied, so a
                // restore can't teleport the player or flip them out of their current
                // gameplay mode (readNbt reads a missing Pos as 0, 0, 0).
                class_2487 incoming = readCompound(snapshot.fullNbt());
                class_2487 current = player.method_5647(new class_2487());
                for (String key : UNSAFE_KEYS) {
                    incoming.method_10551(key);
                    class_2520 currentValue = current.method_10580(key);
                    if (currentValue != null) incoming.method_10566(key, currentValue);
                }
                player.method_5651(incoming);
                player.method_31548().method_5431();
                player.field_7498.method_7623();
            } else {
                restoreLegacyLists(player, snapshot);
            }

            // Cobblemon files are restored whichever path ran above, after the player data, on
            // the executor after the PRE_RESTORE snapshot has read them.
            if (snapshot.cobblemonFiles() != null) {
                Path worldRoot = server.method_27050(class_5218.field_24188);
                PlayerGuardExecutor.submit(() -> CobblemonDataBackup.restore(worldRoot, snapshot.cobblemonFiles()));
            }

            // A restore from the per-list columns alone sends no chat message.
            if (usedFullNbt || snapshot.cobblemonFiles() != null) {
                player.method_7353(
                    ChatStyle.withBody(
                        class_2561.method_43470("Restore has been applied.")
                            .method_27692(class_124.field_1060)
                            .method_10852(class_2561.method_43470(" Please rejoin the world to make sure data has fully applied.")
                                .method_27692(class_124.field_1068))
                    ),
                    false
                );
            }
            return true;
        } catch (Exception e) {
            // Steps completed before an exception stay applied; the PRE_RESTORE snapshot is the
            // way back.
            PlayerGuardMod.LOGGER.error("PlayerGuard: restore failed for {}", player.method_7334().getName(), e);
            return false;
        }
    }

    /** Fall-back used only when we don't have a full player NBT snapshot. */
    private static void restoreLegacyLists(class_3222 player, SnapshotRow snapshot) throws IOException {
        // Stored lists are sequential, so entry i goes to slot i.
        class_7225.class_7874 registries = player.method_56673();

        if (snapshot.inventoryNbt() != null) {
            class_2499 items = readItemsList(snapshot.inventoryNbt());
            // Copies up to the shorter of the stored list and the live inventory. Slots past the
            // end of the stored list keep their current contents.
            for (int i = 0; i < items.size() && i < player.method_31548().field_7547.size(); i++) {
                class_1799 stack = class_1799.method_57359(
                    registries,
                    (class_2487) items.method_10534(i)
                );
                player.method_31548().field_7547.set(i, stack);
            }
        }

        if (snapshot.enderChestNbt() != null) {
            class_2499 items = readItemsList(snapshot.enderChestNbt());
            // The ender chest follows the same rule, bounded by method_5439.
            for (int i = 0; i < items.size() && i < player.method_7274().method_5439(); i++) {
                class_1799 stack = class_1799.method_57359(
                    registries,
                    (class_2487) items.method_10534(i)
                );
                player.method_7274().method_5447(i, stack);
            }
        }

        player.method_31548().method_5431();
        player.field_7498.method_7623();
    }

    /** Apply the chosen snapshot to an offline player by editing their .dat file. */
    public static boolean restoreOffline(
        MinecraftServer server,
        UUID uuid,
        SnapshotRow snapshot
    ) {
        try {
            File playerDataDir = server.method_27050(class_5218.field_24182).toFile();
            File datFile = new File(playerDataDir, uuid + ".dat");
            // Without an existing file there is nothing to merge into, so no file is created.
            if (!datFile.exists()) {
                PlayerGuardMod.LOGGER.warn("PlayerGuard: no playerdata file found for {}", uuid);
                return false;
            }
            class_2487 root;
            try (FileInputStream in = new FileInputStream(datFile)) {
                // root is read before the backup is made, so a read failure leaves both files
                // untouched.
                root = class_2507.method_10629(in, class_2505.method_53898());
            }
            // Backup original first.
            if (datFile.exists()) {
                // REPLACE_EXISTING means only the copy from the most recent offline restore is
                // kept.
                Files.copy(
                    datFile.toPath(),
                    datFile.toPath().resolveSibling(datFile.getName() + ".pre-restore.bak"),
                    StandardCopyOption.REPLACE_EXISTING
                );
            }
            if (snapshot.fullNbt() != null) {
                class_2487 incoming = readCompound(snapshot.fullNbt());
                // Keys are merged into root, skipping UNSAFE_KEYS. Keys present only in the file
                // are kept; keys in the snapshot replace the file's values.
                for (String key : incoming.method_10541()) {
                    if (UNSAFE_KEYS.contains(key)) {
                        continue;
                    }
                    root.method_10566(key, incoming.method_10580(key));
                }
            } else {
                // Without full NBT, Inventory and EnderItems are each replaced whole, and only
                // when their column is non-null.
                if (snapshot.inventoryNbt() != null) {
                    root.method_10566("Inventory", toVanillaSlotList(readItemsList(snapshot.inventoryNbt())));
                }
                if (snapshot.enderChestNbt() != null) {
                    root.method_10566("EnderItems", toVanillaSlotList(readItemsList(snapshot.enderChestNbt())));
                }
            }
            // The temp file sits in the same directory so the move below stays on one filesystem.
            File tempFile = new File(playerDataDir, uuid + ".dat.tmp");
            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                class_2507.method_10634(root, out);
            }
            // Where the filesystem cannot move atomically, ATOMIC_MOVE throws an IOException. The
            // original .dat then stays in place and the .tmp file is left behind.
            Files.move(
                tempFile.toPath(),
                datFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE
            );

            // Runs after the .dat has been replaced. If it throws, the method returns false even
            // though the player file has already changed.
            if (snapshot.cobblemonFiles() != null) {
                Path worldRoot = server.method_27050(class_5218.field_24188);
                CobblemonDataBackup.restore(worldRoot, snapshot.cobblemonFiles());
            }
            return true;
        } catch (IOException e) {
            // Only IOException is caught; other exceptions reach the caller.
            PlayerGuardMod.LOGGER.error("PlayerGuard: offline restore failed for {}", uuid, e);
            return false;
        }
    }

    private static class_2499 readItemsList(byte[] blob) throws IOException {
        class_2487 wrapper = class_2507.method_10629(new ByteArrayInputStream(blob), class_2505.method_53898());
        // Blobs hold a compound wrapping an "Items" list, not a bare list.
        return wrapper.method_10554("Items", class_2520.field_33260);
    }

    private static class_2487 readCompound(byte[] blob) throws IOException {
        return class_2507.method_10629(new ByteArrayInputStream(blob), class_2505.method_53898());
    }

    /** Convert sequential-index item list to slot-indexed form used by player .dat files. */
    private static class_2499 toVanillaSlotList(class_2499 sequential) {
        class_2499 out = new class_2499();
        for (int i = 0; i < sequential.size(); i++) {
            class_2487 tag = (class_2487) sequential.method_10534(i);
            // Skipped entries still advance i, so each item keeps its position: [a, empty, b]
            // gives a Slot 0 and b Slot 2.
            if (tag.method_33133()) {
                continue;
            }
            class_2487 withSlot = tag.method_10553();
            // Slot is stored as a byte: 127 stays 127, but position 128 would be stored as -128.
            withSlot.method_10567("Slot", (byte) i);
            out.add(withSlot);
        }
        return out;
    }
}
