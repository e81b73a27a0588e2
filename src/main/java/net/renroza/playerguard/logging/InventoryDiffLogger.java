package net.renroza.playerguard.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.renroza.playerguard.PlayerGuardMod;
import net.renroza.playerguard.db.Database;
import net.renroza.playerguard.db.PlayerGuardExecutor;
import net.renroza.playerguard.db.TransactionRecord;

/**
 * Compares two snapshots of a player's inventory/ender chest and records each
 * slot that changed. The "before" snapshot is compared item by item against the
 * "after" snapshot; identical slots are skipped entirely so we don't flood the
 * database.
 *
 * <p>We store the raw NBT bytes of both sides so a diff viewer can show exactly
 * what changed.
 */
public final class InventoryDiffLogger {
    private InventoryDiffLogger() {
    }

    /**
     * @param container which container generated this diff
     * @param before list of per-slot copies taken before the change
     * @param after list of per-slot copies observed after the change
     */
    public static void diffAndLog(
        class_3222 player,
        TransactionRecord.Container container,
        class_7225.class_7874 registries,
        List<class_1799> before,
        List<class_1799> after
    ) {
        // Only the shorter list's length is compared; trailing slots present in just one of the
        // lists are never logged.
        int size = Math.min(before.size(), after.size());
        for (int slot = 0; slot < size; slot++) {
            diffSlot(player, container, registries, slot, before.get(slot), after.get(slot));
        }
    }

    /**
     * Writes at most one record per slot. Everything that must reflect the click is read here,
     * before the work is handed to the executor.
     */
    private static void diffSlot(
        class_3222 player,
        TransactionRecord.Container container,
        class_7225.class_7874 registries,
        int slot,
        class_1799 oldStack,
        class_1799 newStack
    ) {
        // Slots whose item, components and count all match produce no record at all.
        if (class_1799.method_7973(oldStack, newStack)) {
            return;
        }

        // ADD is empty to filled and REMOVE is filled to empty. Any other change, including a
        // different item in a filled slot, is MODIFY.
        TransactionRecord.Action action;
        if (oldStack.method_7960() && !newStack.method_7960()) {
            action = TransactionRecord.Action.ADD;
        } else if (!oldStack.method_7960() && newStack.method_7960()) {
            action = TransactionRecord.Action.REMOVE;
        } else {
            action = TransactionRecord.Action.MODIFY;
        }

        // The id comes from the new stack unless it is empty, so a REMOVE still names the item
        // that left the slot.
        String itemId = (newStack.method_7960() ? oldStack : newStack).method_7909().toString();
        // The count always comes from the new stack, including for REMOVE.
        int count = newStack.method_7947();
        // The timestamp is taken here rather than inside the task, so queue delay does not shift
        // it.
        long now = System.currentTimeMillis();

        // Serialization and the database write run on PlayerGuardExecutor, not on the calling
        // thread.
        PlayerGuardExecutor.submit(() -> {
            byte[] beforeNbt = serialize(oldStack, registries);
            byte[] afterNbt = serialize(newStack, registries);
            log(new TransactionRecord(
                now,
                player.method_5667(),
                player.method_7334().getName(),
                container,
                slot,
                action,
                itemId,
                count,
                beforeNbt,
                afterNbt
            ));
        });
    }

    /**
     * Returns null for a null or empty stack, so ADD rows have no before_nbt and REMOVE rows have
     * no after_nbt. A failed write also gives null, so a null column does not always mean empty.
     */
    private static byte[] serialize(class_1799 stack, class_7225.class_7874 registries) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        try {
            class_2487 tag = (class_2487) stack.method_57358(registries);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            class_2507.method_10634(tag, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Variant of {@link #diffAndLog} that accepts a per-slot container type so
     * the caller can distinguish player inventory vs ender chest vs backpack
     * on the same player.
     */
    public static void diffAndLogClassified(
        class_3222 player,
        List<TransactionRecord.Container> containers,
        class_7225.class_7874 registries,
        List<class_1799> before,
        List<class_1799> after
    ) {
        // containers must have at least this many entries, one per slot index, or get throws.
        int size = Math.min(before.size(), after.size());
        for (int slot = 0; slot < size; slot++) {
            diffSlot(player, containers.get(slot), registries, slot, before.get(slot), after.get(slot));
        }
    }

    private static void log(TransactionRecord record) {
        // When the database is not ready, the record is dropped without a warning.
        if (!Database.isReady()) {
            return;
        }
        String sql = """
            INSERT INTO item_transactions
                (time, player_uuid, player_name, container, slot, action, item_id, item_count, before_nbt, after_nbt)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """;
        // Every statement these files run on Database.get() is issued under Database.LOCK.
        synchronized (Database.LOCK) {
            try (PreparedStatement ps = Database.get().prepareStatement(sql)) {
                // Parameter indices follow the column list above; keep both in the same order.
                ps.setLong(1, record.time());
                ps.setString(2, record.playerUuid().toString());
                ps.setString(3, record.playerName());
                ps.setString(4, record.container().name());
                ps.setInt(5, record.slot());
                ps.setString(6, record.action().name());
                ps.setString(7, record.itemId());
                ps.setInt(8, record.itemCount());
                ps.setBytes(9, record.beforeNbt());
                ps.setBytes(10, record.afterNbt());
                ps.executeUpdate();
            } catch (SQLException e) {
                // A failed insert is only logged; the record is not retried.
                PlayerGuardMod.LOGGER.warn("PlayerGuard: failed to log inventory transaction", e);
            }
        }
    }
}
