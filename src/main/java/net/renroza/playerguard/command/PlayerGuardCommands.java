/*
 * Builds the permission-gated /playerguard command tree and implements each subcommand. Every
 * executor is wrapped by safe, so any thrown error is logged and reported to the caller as a chat
 * error with result 0. Status, enable, disable and reload read or change PlayerGuardConfig.
 * Snapshot hands an online player to SnapshotManager. Rollback and restore pick a snapshot through
 * RestoreManager, by time offset or by id, and apply it to an online or offline player. Lookup
 * pages through a player's stored snapshots with direct SQL. Every direct query here holds
 * Database.LOCK. The player argument is read through three helpers that each take the first
 * resolved profile.
 */
package net.renroza.playerguard.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5250;
import net.renroza.playerguard.PlayerGuardMod;
import net.renroza.playerguard.config.PlayerGuardConfig;
import net.renroza.playerguard.db.Database;
import net.renroza.playerguard.restore.RestoreManager;
import net.renroza.playerguard.snapshot.CobblemonDataBackup;
import net.renroza.playerguard.snapshot.SnapshotManager;
import net.renroza.playerguard.util.ChatStyle;

/**
 * PlayerGuard commands. Permission-gated by the configured permission level.
 */
public final class PlayerGuardCommands {

    /**
     * Used with matches(), so the whole input must be one number followed by a single unit letter;
     * inputs such as "1h30m", "90" or "2H" do not match.
     */
    private static final Pattern DURATION = Pattern.compile("(\\d+)([smhd])");
    /**
     * Timestamps are rendered in the server JVM's default time zone, both in restore confirmations
     * and in lookup lines.
     */
    private static final DateTimeFormatter TS_FORMAT = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private PlayerGuardCommands() {
    }

    /**
     * In the rollback branch, mode is optional and defaults to "online". In the lookup branch,
     * pageSize and page are optional and default to the configured page size and page 1. The
     * integer(1) bounds keep both at 1 or more, which cmdLookup relies on when it divides by
     * pageSize and computes offsets.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        var root = class_2170.method_9247("playerguard")
                .requires(src -> src.method_9259(PlayerGuardConfig.get().permissionLevel()))
                // bare /playerguard - lightweight one-liner without the full status
                // dump (which runs DB count queries); details are under /playerguard status.
                .executes(safe(PlayerGuardCommands::cmdStatusShort))
                .then(class_2170.method_9247("status").executes(safe(PlayerGuardCommands::cmdStatus)))
                .then(class_2170.method_9247("enable").executes(safe(ctx -> cmdSetEnabled(ctx, true))))
                .then(class_2170.method_9247("disable").executes(safe(ctx -> cmdSetEnabled(ctx, false))))
                .then(class_2170.method_9247("reload").executes(safe(PlayerGuardCommands::cmdReload)))
                .then(class_2170.method_9247("snapshot")
                        .then(class_2170.method_9244("player", class_2191.method_9329())
                                .executes(safe(PlayerGuardCommands::cmdSnapshot))))
                .then(class_2170.method_9247("rollback")
                        .then(class_2170.method_9244("player", class_2191.method_9329())
                                .then(class_2170.method_9244("time", StringArgumentType.word())
                                        .then(class_2170.method_9244("mode", StringArgumentType.word())
                                                .executes(safe(ctx -> cmdRollback(ctx, StringArgumentType.getString(ctx, "mode")))))
                                        .executes(safe(ctx -> cmdRollback(ctx, "online"))))))
                .then(class_2170.method_9247("restore")
                        .then(class_2170.method_9244("player", class_2191.method_9329())
                                .then(class_2170.method_9244("snapshotId", LongArgumentType.longArg())
                                        .executes(safe(PlayerGuardCommands::cmdRestoreById)))))
                .then(class_2170.method_9247("lookup")
                        .then(class_2170.method_9244("player", class_2191.method_9329())
                                .executes(safe(ctx -> cmdLookup(ctx,
                                        PlayerGuardConfig.get().lookupPageSize(), 1)))
                                .then(class_2170.method_9244("pageSize", IntegerArgumentType.integer(1))
                                        .executes(safe(ctx -> cmdLookup(ctx, IntegerArgumentType.getInteger(ctx, "pageSize"), 1)))
                                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                                .executes(safe(ctx -> cmdLookup(ctx,
                                                        IntegerArgumentType.getInteger(ctx, "pageSize"),
                                                        IntegerArgumentType.getInteger(ctx, "page"))))))));
        dispatcher.register(root);
    }

    /**
     * Wraps a command so that any Throwable, including the RuntimeException from resolveUuid, is
     * logged with the raw command input. The caller receives a short message built from the
     * exception class and message, and the command returns 0 instead of propagating.
     */
    private static Command<class_2168> safe(Command<class_2168> command) {
        return ctx -> {
            try {
                return command.run(ctx);
            } catch (Throwable t) {
                PlayerGuardMod.LOGGER.error("PlayerGuard command failed: /{}", ctx.getInput(), t);
                ctx.getSource().method_9213(ChatStyle.error(
                        "Command failed: " + t.getClass().getSimpleName()
                                + (t.getMessage() != null ? " - " + t.getMessage() : "")
                                + " (see server log for full trace)"));
                return 0;
            }
        };
    }

    /**
     * Runs no database queries, so the bare command stays cheap; it only reads the enabled flag.
     */
    private static int cmdStatusShort(CommandContext<class_2168> ctx) {
        var cfg = PlayerGuardConfig.get();
        ctx.getSource().method_9226(() -> ChatStyle.info(
                (cfg.enabled() ? "enabled" : "disabled")
                        + " - use /playerguard status for details"), false);
        return 1;
    }

    /**
     * The Cobblemon check runs only when method_9211 returns non-null. The row counts show -1 when
     * the database is not ready or a count query fails.
     */
    private static int cmdStatus(CommandContext<class_2168> ctx) {
        var cfg = PlayerGuardConfig.get();
        boolean cobblemon = ctx.getSource().method_9211() != null
                && CobblemonDataBackup.isPresent(ctx.getSource().method_9211().method_27050(class_5218.field_24188));
        long snapshotCount = countRows("snapshots");
        long transactionCount = countRows("item_transactions");

        StringBuilder sb = new StringBuilder("Status\n");
        sb.append("  Enabled: ").append(cfg.enabled()).append("\n");
        sb.append("  Snapshot interval: ").append(cfg.snapshotIntervalMinutes()).append("m\n");
        // A retention of 0 days is displayed as "forever".
        sb.append("  Retention: ").append(cfg.retentionDays() == 0 ? "forever" : cfg.retentionDays() + " days").append("\n");
        sb.append("  Permission level: ").append(cfg.permissionLevel()).append("\n");
        sb.append("  Lookup page size: ").append(cfg.lookupPageSize()).append("\n");
        sb.append("  Cobblemon integration: ").append(cobblemon ? "active" : "not detected (fine on non-Cobblemon servers)").append("\n");
        sb.append("  Snapshots stored: ").append(snapshotCount).append("\n");
        sb.append("  Item transactions logged: ").append(transactionCount);
        String out = sb.toString();
        ctx.getSource().method_9226(() -> ChatStyle.info(out), false);
        return 1;
    }

    /**
     * Returns -1 when the database is not ready or the query throws, and 0 if no row comes back.
     * The count runs while holding Database.LOCK, like every other direct query in this class.
     */
    private static long countRows(String table) {
        if (!Database.isReady()) return -1;
        synchronized (Database.LOCK) {
            try (var ps = Database.get().prepareStatement("SELECT COUNT(*) FROM " + table);
                 var rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : 0;
            } catch (SQLException e) {
                return -1;
            }
        }
    }

    /**
     * Mutates the live config's enabled field in place and then saves it to disk, so the change
     * takes effect immediately and also survives a later reload.
     */
    private static int cmdSetEnabled(CommandContext<class_2168> ctx, boolean enabled) {
        PlayerGuardConfig.get().enabled = enabled;
        PlayerGuardConfig.save();
        ctx.getSource().method_9226(() -> ChatStyle.success(
                (enabled ? "Enabled" : "Disabled")
                        + " - background snapshotting and click logging "
                        + (enabled ? "resumed" : "stopped")
                        + ". Manual snapshot/restore/rollback/lookup still work regardless."), true);
        return 1;
    }

    private static int cmdReload(CommandContext<class_2168> ctx) {
        PlayerGuardConfig.reload();
        ctx.getSource().method_9226(() -> ChatStyle.success("Config reloaded from disk."), true);
        return 1;
    }

    /**
     * A manual snapshot needs both a ready database and an online target; resolveOnline returns
     * null for an offline player and for any resolution failure.
     */
    private static int cmdSnapshot(CommandContext<class_2168> ctx) {
        if (!Database.isReady()) {
            ctx.getSource().method_9213(ChatStyle.error("Database is not available - check the server log for an initialization error."));
            return 0;
        }
        var target = resolveOnline(ctx);
        if (target == null) {
            ctx.getSource().method_9213(ChatStyle.error("Player must be online to take a live snapshot."));
            return 0;
        }
        SnapshotManager.takeSnapshot(target, SnapshotManager.Reason.MANUAL);
        ctx.getSource().method_9226(() -> ChatStyle.success("Snapshot taken for " + target.method_7334().getName()), true);
        return 1;
    }

    /**
     * The snapshot is chosen by going back a duration from now. For example, "2h" parses to
     * 7,200,000 ms, and RestoreManager.findNearest is asked for a snapshot at or before now minus
     * 7,200,000. resolveUuid throws if the player cannot be resolved, and safe reports that throw.
     */
    private static int cmdRollback(CommandContext<class_2168> ctx, String mode) {
        UUID uuid = resolveUuid(ctx);
        String name = resolveName(ctx);
        String durationStr = StringArgumentType.getString(ctx, "time");
        long durationMs = parseDuration(durationStr);
        if (durationMs < 0) {
            ctx.getSource().method_9213(ChatStyle.error("Invalid time format. Use e.g. 30m, 2h, 1d."));
            return 0;
        }
        long atOrBefore = System.currentTimeMillis() - durationMs;
        var snapshot = RestoreManager.findNearest(uuid, atOrBefore);
        if (snapshot == null) {
            ctx.getSource().method_9213(ChatStyle.error("No snapshot found for " + name + " at or before that time."));
            return 0;
        }
        return applyRestore(ctx, uuid, name, snapshot);
    }

    /**
     * The snapshot is looked up by its id alone, then applied to the player named in the command.
     */
    private static int cmdRestoreById(CommandContext<class_2168> ctx) {
        UUID uuid = resolveUuid(ctx);
        String name = resolveName(ctx);
        long id = LongArgumentType.getLong(ctx, "snapshotId");
        var snapshot = RestoreManager.findById(id);
        if (snapshot == null) {
            ctx.getSource().method_9213(ChatStyle.error("No snapshot with id " + id));
            return 0;
        }
        return applyRestore(ctx, uuid, name, snapshot);
    }

    /**
     * Chooses the restore path by whether the UUID is in the server's online player list. Online
     * players go through restoreOnline; otherwise restoreOffline is used, and the success message
     * is tagged as an offline playerdata edit. Any false result is reported as a failure.
     */
    private static int applyRestore(CommandContext<class_2168> ctx, UUID uuid, String name, RestoreManager.SnapshotRow snapshot) {
        var server = ctx.getSource().method_9211();
        var online = server.method_3760().method_14602(uuid);

        boolean ok;
        if (online != null) {
            ok = RestoreManager.restoreOnline(server, online, snapshot);
        } else {
            ok = RestoreManager.restoreOffline(server, uuid, snapshot);
        }

        String when = TS_FORMAT.format(Instant.ofEpochMilli(snapshot.time()));
        if (ok) {
            ctx.getSource().method_9226(() -> ChatStyle.success(
                    "Restored " + name + " to snapshot #" + snapshot.id() + " (" + when + ")"
                            + (online == null ? " [offline - edited playerdata directly]" : "")), true);
            return 1;
        } else {
            ctx.getSource().method_9213(ChatStyle.error("Restore failed - check server log."));
            return 0;
        }
    }

    /**
     * Lists one page of the player's snapshots, newest first. Example: page 3 with pageSize 10
     * gives offset 20, i.e. rows 21–30. The total count is read first so an out-of-range page can
     * be rejected with the real totals. The page query then fills the body, followed by a
     * navigation footer.
     */
    private static int cmdLookup(CommandContext<class_2168> ctx, int pageSize, int page) {
        if (!Database.isReady()) {
            ctx.getSource().method_9213(ChatStyle.error("Database is not available - check the server log for an initialization error."));
            return 0;
        }
        UUID uuid = resolveUuid(ctx);
        String name = resolveName(ctx);
        int offset = (page - 1) * pageSize;

        String countSql = "SELECT COUNT(*) FROM snapshots WHERE player_uuid = ?";
        String pageSql = "SELECT id, time, reason FROM snapshots WHERE player_uuid = ? ORDER BY time DESC LIMIT ? OFFSET ?";

        // Query and send the message entirely inside the DB lock
        synchronized (Database.LOCK) {
            long total;
            // Both the count and the page query run under a single hold of Database.LOCK, so no
            // other LOCK holder can change the row count between them.
            try (var ps = Database.get().prepareStatement(countSql)) {
                ps.setString(1, uuid.toString());
                try (var rs = ps.executeQuery()) {
                    total = rs.next() ? rs.getLong(1) : 0;
                }
            } catch (SQLException e) {
                ctx.getSource().method_9213(ChatStyle.error("Query failed: " + e.getMessage()));
                return 0;
            }

            // The count is rounded up to whole pages, and an empty history still counts as one
            // page. Example: 25 snapshots at size 10 give ceil(2.5) = 3 pages; 0 snapshots give 1,
            // so page 1 succeeds and prints "none found".
            int totalPages = total == 0 ? 1 : (int) Math.ceil((double) total / pageSize);
            // Any page past the last is rejected with an error that lists the total snapshots,
            // page count and page size.
            if (page > totalPages) {
                ctx.getSource().method_9213(ChatStyle.error(
                        "Page " + page + " doesn't exist - " + name + " has " + total
                                + " snapshot(s) across " + totalPages + " page(s) of " + pageSize + "."));
                return 0;
            }

            try (var ps = Database.get().prepareStatement(pageSql)) {
                ps.setString(1, uuid.toString());
                ps.setInt(2, pageSize);
                ps.setInt(3, offset);
                try (var rs = ps.executeQuery()) {
                    var out = ChatStyle.withBody(class_2561.method_43470("Snapshots for " + name + ":\n")
                            .method_27692(class_124.field_1068));
                    boolean any = false;
                    while (rs.next()) {
                        any = true;
                        long id = rs.getLong("id");
                        long time = rs.getLong("time");
                        String reason = rs.getString("reason");
                        out.method_10852(class_2561.method_43470(
                                "#" + id + " - " + TS_FORMAT.format(Instant.ofEpochMilli(time)) + " (" + reason + ")\n")
                                .method_27692(class_124.field_1075));
                    }
                    // An empty result gets a "none found" line and no footer; a non-empty page
                    // always ends with the navigation footer.
                    if (!any) {
                        out.method_10852(class_2561.method_43470("none found").method_27692(class_124.field_1080));
                    } else {
                        out.method_10852(pageFooter(name, pageSize, page, totalPages));
                    }
                    ctx.getSource().method_9226(() -> out, false);
                }
            } catch (SQLException e) {
                ctx.getSource().method_9213(ChatStyle.error("Query failed: " + e.getMessage()));
                return 0;
            }
            return 1;
        }
    }

    /**
     * Each arrow is clickable only when its neighbouring page exists. The click command rebuilds
     * the lookup with the same name and page size. Example: page 1 of 3 with size 10 leaves "<<"
     * inert, while ">>" runs "/playerguard lookup <name> 10 2". An inactive arrow only gets the
     * alternate formatting, with no click or hover.
     */
    private static class_5250 pageFooter(String name, int pageSize, int page, int totalPages) {
        boolean hasPrev = page > 1;
        boolean hasNext = page < totalPages;
        var left = class_2561.method_43470("<<").method_27694(style -> hasPrev
                ? style.method_10977(class_124.field_1065)
                .method_10958(new class_2558(class_2558.class_2559.field_11750,
                        "/playerguard lookup " + name + " " + pageSize + " " + (page - 1)))
                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                        class_2561.method_43470("Previous page")))
                : style.method_10977(class_124.field_1063));
        var right = class_2561.method_43470(">>").method_27694(style -> hasNext
                ? style.method_10977(class_124.field_1065)
                .method_10958(new class_2558(class_2558.class_2559.field_11750,
                        "/playerguard lookup " + name + " " + pageSize + " " + (page + 1)))
                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                        class_2561.method_43470("Next page")))
                : style.method_10977(class_124.field_1063));
        return class_2561.method_43470("-------- ").method_27692(class_124.field_1065)
                .method_10852(left)
                .method_10852(class_2561.method_43470(" [").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("Page " + page + " of " + totalPages).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1080))
                .method_10852(right)
                .method_10852(class_2561.method_43470(" --------").method_27692(class_124.field_1065));
    }

    /**
     * Converts a duration such as "30m" into milliseconds: 30 × 60,000 = 1,800,000. Non-matching
     * input returns -1, which cmdRollback treats as invalid. A digit run too long for a long makes
     * Long.parseLong throw, and that is reported by safe.
     */
    private static long parseDuration(String input) {
        Matcher m = DURATION.matcher(input);
        if (!m.matches()) return -1;
        long value = Long.parseLong(m.group(1));
        return switch (m.group(2)) {
            case "s" -> value * 1000L;
            case "m" -> value * 60_000L;
            case "h" -> value * 3_600_000L;
            case "d" -> value * 86_400_000L;
            default -> -1;
        };
    }

    /**
     * Takes the first resolved profile and looks it up in the online player list. Returns null
     * when that player is offline or when argument resolution throws.
     */
    private static class_3222 resolveOnline(CommandContext<class_2168> ctx) {
        try {
            var profiles = class_2191.method_9330(ctx, "player");
            GameProfile profile = profiles.iterator().next();
            return ctx.getSource().method_9211().method_3760().method_14602(profile.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike its siblings, this helper rethrows resolution errors wrapped in a RuntimeException,
     * so the calling command aborts through safe.
     */
    private static UUID resolveUuid(CommandContext<class_2168> ctx) {
        try {
            var profiles = class_2191.method_9330(ctx, "player");
            return profiles.iterator().next().getId();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Falls back to the literal "unknown" if the argument cannot be resolved; the name is used
     * only in messages.
     */
    private static String resolveName(CommandContext<class_2168> ctx) {
        try {
            var profiles = class_2191.method_9330(ctx, "player");
            return profiles.iterator().next().getName();
        } catch (Exception e) {
            return "unknown";
        }
    }
}
