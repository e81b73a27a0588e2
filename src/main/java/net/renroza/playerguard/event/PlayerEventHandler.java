package net.renroza.playerguard.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.renroza.playerguard.config.PlayerGuardConfig;
import net.renroza.playerguard.db.Database;
import net.renroza.playerguard.db.PlayerGuardExecutor;
import net.renroza.playerguard.snapshot.SnapshotManager;

/**
 * Handles the player-lifecycle hooks: join, disconnect, and a tick-driven
 * interval check.
 * <p>
 * Interval snapshots are driven off a per-player timestamp map checked on the
 * server tick, NOT a fixed server-wide repeating schedule - so a player who
 * joins mid-interval waits their own full interval before their first
 * automatic snapshot.
 */
public final class PlayerEventHandler {

    /** player UUID -> system time (ms) their last snapshot of any Reason was taken. */
    private static final Map<UUID, Long> lastSnapshot = new HashMap<>();

    /** Only check intervals once every N ticks instead of every tick - minutes-scale timing tolerates a 10-tick / 0.5s delay. */
    private static final int TICK_CHECK_INTERVAL = 10;
    /**
     * Counts ticks up to TICK_CHECK_INTERVAL. At 20 ticks per second, a check runs about every
     * 0.5s.
     */
    private static int tickCounter = 0;

    /**
     * How often to prune old snapshots/transactions out of the database.
     * Checked alongside the interval check below (not a separate timer).
     */
    private static final long PRUNE_INTERVAL_MS = 86_400_000L; // 24 hours
    /**
     * A value of 0 makes the first check after startup prune right away, because now - 0 exceeds
     * 24 hours.
     */
    private static long lastPrune = 0L;

    private PlayerEventHandler() {}

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            if (PlayerGuardConfig.get().enabled() && PlayerGuardConfig.get().snapshotOnJoin()) {
                SnapshotManager.takeSnapshot(player, SnapshotManager.Reason.JOIN);
            }
            // This is recorded even when join snapshots are off, so the first interval snapshot
            // comes one full interval after joining.
            lastSnapshot.put(player.method_5667(), System.currentTimeMillis());
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            if (PlayerGuardConfig.get().enabled() && PlayerGuardConfig.get().snapshotOnDisconnect()) {
                SnapshotManager.takeSnapshot(player, SnapshotManager.Reason.DISCONNECT);
            }
            // Removing the entry keeps the map to online players, and a rejoin starts a fresh
            // interval.
            lastSnapshot.remove(player.method_5667());
        });

        ServerTickEvents.END_SERVER_TICK.register(PlayerEventHandler::onTick);
    }

    private static void onTick(MinecraftServer server) {
        // Runs every server tick; the real work only happens every
        // TICK_CHECK_INTERVAL ticks.
        if (++tickCounter < TICK_CHECK_INTERVAL) {
            return;
        }
        tickCounter = 0;

        long now = System.currentTimeMillis();
        // Pruning runs before the enabled check, so it still happens while enabled is false.
        maybePrune(now);

        if (!PlayerGuardConfig.get().enabled()) {
            return;
        }
        // Example: 60 minutes gives 3,600,000 ms. The long literal keeps large minute values from
        // overflowing int.
        long intervalMs = PlayerGuardConfig.get().snapshotIntervalMinutes() * 60_000L;
        if (intervalMs <= 0) {
            return; // 0 or less means "interval snapshots off"
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            // A player with no entry defaults to 0 and is snapshotted on the next check.
            long last = lastSnapshot.getOrDefault(player.method_5667(), 0L);
            if (now - last >= intervalMs) {
                SnapshotManager.takeSnapshot(player, SnapshotManager.Reason.INTERVAL);
                // Uses the check time, not the time the snapshot finishes, so the next snapshot
                // comes one interval after this check.
                lastSnapshot.put(player.method_5667(), now);
            }
        }
    }

    private static void maybePrune(long now) {
        if (now - lastPrune < PRUNE_INTERVAL_MS) {
            return;
        }
        // This is set before submitting, so a failed prune is not retried for another 24 hours.
        lastPrune = now;
        // retentionDays <= 0 means pruning is off - pruneOldData itself
        // checks that and no-ops.
        final int retentionDays = PlayerGuardConfig.get().retentionDays();
        PlayerGuardExecutor.submit(() -> Database.pruneOldData(retentionDays));
    }
}
