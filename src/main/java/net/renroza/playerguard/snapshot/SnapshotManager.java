/*
 * Records a player's state as one database row per call. takeSnapshot() must run on the server
 * thread, because it reads the live tags there; it then hands serialisation, the Cobblemon file
 * backup and the insert to PlayerGuardExecutor. The inventory and ender lists are wrapped under
 * "Items" by wrapList(), and compress() turns each tag into bytes. A null cursor tag or Cobblemon
 * blob becomes SQL NULL in its column.
 */
package net.renroza.playerguard.snapshot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;
import net.renroza.playerguard.PlayerGuardMod;
import net.renroza.playerguard.db.Database;
import net.renroza.playerguard.db.PlayerGuardExecutor;

public final class SnapshotManager {

    private SnapshotManager() {}

    /**
     * Stored by name() in the reason column, so renaming a constant changes what new rows contain.
     */
    public enum Reason { JOIN, DISCONNECT, INTERVAL, MANUAL, PRE_RESTORE }

    public static void takeSnapshot(class_3222 player, Reason reason) {
        MinecraftServer server = player.method_5682();
        // Without a server there is no world folder to back up, so no snapshot is taken.
        if (server == null) return;

        // Capture live state on the server thread; do NBT compression + DB insert off it.
        class_2487 fullTag;
        class_2487 invTag;
        class_2487 enderTag;
        class_2487 cursorTag;
        // Any failure while reading live state is logged and nothing is queued, so no partial row
        // is written.
        try {
            fullTag = player.method_5647(new class_2487());
            invTag = wrapList(player.method_31548().field_7547, player);
            enderTag = wrapList(player.method_7274().field_5828, player);
            class_1799 cursor = player.field_7512.method_34255();
            // An empty or absent cursor stack gives a null tag, stored as NULL in cursor_nbt.
            cursorTag = (cursor == null || cursor.method_7960()) ? null : (class_2487) cursor.method_57358(player.method_56673());
        } catch (Exception e) {
            PlayerGuardMod.LOGGER.error("PlayerGuard: failed to capture player state for {}", player.method_7334().getName(), e);
            return;
        }

        UUID uuid = player.method_5667();
        String name = player.method_7334().getName();
        // Resolved here on the server thread; the background task only uses the resulting path.
        Path worldRoot = server.method_27050(class_5218.field_24188);

        PlayerGuardExecutor.submit(() -> {
            try {
                byte[] fullNbt = compress(fullTag);
                byte[] invNbt = compress(invTag);
                byte[] enderNbt = compress(enderTag);
                byte[] cursorNbt = cursorTag == null ? null : compress(cursorTag);
                // May be null, either on an I/O error or when no files matched; the row is still
                // inserted.
                byte[] cobblemonBlob = CobblemonDataBackup.backup(worldRoot, uuid);
                insert(uuid, name, reason, invNbt, enderNbt, cursorNbt, fullNbt, cobblemonBlob);
            } catch (Exception e) {
                PlayerGuardMod.LOGGER.error("PlayerGuard: failed to snapshot player {}", name, e);
            }
        });
    }

    private static class_2487 wrapList(Iterable<class_1799> stacks, class_3222 player) {
        class_2499 list = new class_2499();
        // An empty stack becomes an empty compound, so each stack adds exactly one element and
        // list index matches slot order.
        for (class_1799 stack : stacks) {
            list.add(stack.method_7960() ? new class_2487() : (class_2487) stack.method_57358(player.method_56673()));
        }
        class_2487 wrapper = new class_2487();
        wrapper.method_10566("Items", list);
        return wrapper;
    }

    private static byte[] compress(class_2487 tag) throws IOException {
        // Passes null through so optional columns can be stored as NULL.
        if (tag == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        class_2507.method_10634(tag, out);
        return out.toByteArray();
    }

    private static void insert(UUID uuid, String name, Reason reason,
                               byte[] invNbt, byte[] enderNbt, byte[] cursorNbt, byte[] fullNbt, byte[] cobblemonBlob) {
        // When the database is not ready, the snapshot is dropped without a log line.
        if (!Database.isReady()) return;
        String sql = """
                INSERT INTO snapshots (time, player_uuid, player_name, reason, inventory_nbt, enderchest_nbt, cursor_nbt, full_nbt, cobblemon_files)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
            """;
        // Holds Database.LOCK so this insert does not run at the same time as other code that also
        // synchronises on it.
        synchronized (Database.LOCK) {
            try (PreparedStatement ps = Database.get().prepareStatement(sql)) {
                // The timestamp is the insert time in epoch milliseconds, which can be later than
                // the capture time.
                ps.setLong(1, System.currentTimeMillis());
                ps.setString(2, uuid.toString());
                ps.setString(3, name);
                ps.setString(4, reason.name());
                ps.setBytes(5, invNbt);
                ps.setBytes(6, enderNbt);
                ps.setBytes(7, cursorNbt);
                ps.setBytes(8, fullNbt);
                ps.setBytes(9, cobblemonBlob);
                ps.executeUpdate();
            } catch (SQLException e) {
                PlayerGuardMod.LOGGER.error("PlayerGuard: failed to write snapshot row", e);
            }
        }
    }
}
