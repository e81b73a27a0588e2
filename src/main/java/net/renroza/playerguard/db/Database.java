package net.renroza.playerguard.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.LoggerFactory;
import org.sqlite.SQLiteConfig;

/**
 * Owns PlayerGuard's single SQLite database (playerguard/playerguard.db inside
 * the given world folder).
 * <p>
 * WAL means readers and the single writer don't block each other, so a long
 * lookup scan doesn't stall inserts. synchronous=NORMAL (not FULL) is safe
 * under WAL and avoids an fsync on every single write.
 */
public final class Database {

    /**
     * Shared lock for database work that must not interleave with other
     * writes (e.g. the retention prune).
     */
    public static final Object LOCK = new Object();

    /**
     * The synchronized methods guard this field. LOCK is a separate monitor, and holding one does
     * not hold the other.
     */
    private static Connection connection;
    private static File dbFile;

    private Database() {}

    /**
     * Opens the database, enables WAL + tuned PRAGMAs, and makes sure every
     * table/index exists. Returns false (and leaves the database unusable)
     * if anything fails.
     */
    public static synchronized boolean init(File worldFolder) {
        try {
            // Loads the SQLite driver class so that DriverManager can find it for the jdbc:sqlite
            // URL.
            Class.forName("org.sqlite.JDBC");
            File dataDir = new File(worldFolder, "playerguard");
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
            dbFile = new File(dataDir, "playerguard.db");

            SQLiteConfig config = new SQLiteConfig();
            config.setSynchronous(SQLiteConfig.SynchronousMode.NORMAL);
            config.enforceForeignKeys(true);
            // WAL: reads (lookups) don't block writes (live inventory capture)
            // and vice versa.
            config.setJournalMode(SQLiteConfig.JournalMode.WAL);

            connection = DriverManager.getConnection(
                    "jdbc:sqlite:" + dbFile.getAbsolutePath(),
                    config.toProperties());

            // createSchema runs first because ALTER TABLE in migrate() needs the tables to exist.
            createSchema();
            migrate();
            return true;
        } catch (Exception e) {
            LoggerFactory.getLogger("PlayerGuard").error(
                    "PlayerGuard: failed to initialize database - PlayerGuard will be inactive "
                            + "this session, but the rest of the server is unaffected", e);
            // Closing leaves connection null, so isReady() is false and get() throws for the rest
            // of the session.
            close();
            return false;
        }
    }

    /** True if {@link #init} succeeded and the database is usable this session. */
    public static synchronized boolean isReady() {
        return connection != null;
    }

    /**
     * Additive, idempotent schema evolution. SQLite has no "ADD COLUMN IF NOT
     * EXISTS", so each migration calls {@link #tryAddColumn} which performs the
     * {@code ALTER TABLE} and swallows ONLY the "duplicate column" error an
     * already-migrated database raises on every subsequent init -- any OTHER
     * SQLException is rethrown so init fails loudly instead of leaving the
     * schema half-applied.
     */
    private static void migrate() {
        // full_nbt is not in CREATE TABLE. A new database gets it here on first init, and every
        // later init takes the duplicate-column path.
        tryAddColumn("snapshots", "full_nbt", "BLOB");
    }

    /**
     * Adds one column, treating "duplicate column" as the expected, harmless
     * outcome of running once per startup on an already-migrated database.
     */
    private static void tryAddColumn(String table, String column, String type) {
        try (Statement st = connection.createStatement()) {
            // Table, column and type are spliced into the SQL text, so only constant names belong
            // here.
            st.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        } catch (SQLException e) {
            String msg = e.getMessage();
            // The match ignores case. A null message counts as a real failure.
            if (msg == null || !msg.toLowerCase().contains("duplicate column")) {
                throw new RuntimeException(
                        "PlayerGuard: migration failed adding " + table + "." + column, e);
            }
        }
    }

    private static void createSchema() throws SQLException {
        try (Statement st = connection.createStatement()) {
            st.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS item_transactions (
                        id INTEGER PRIMARY KEY AUTOINCREMENT,
                        time INTEGER NOT NULL,
                        player_uuid TEXT NOT NULL,
                        player_name TEXT NOT NULL,
                        container TEXT NOT NULL,
                        slot INTEGER NOT NULL,
                        action TEXT NOT NULL,
                        item_id TEXT,
                        item_count INTEGER,
                        before_nbt BLOB,
                        after_nbt BLOB,
                        rolled_back INTEGER NOT NULL DEFAULT 0
                    )
                    """);
            // Queries filter by player + a time range; without this index
            // every such query scans the entire table.
            st.executeUpdate("CREATE INDEX IF NOT EXISTS idx_tx_player_time "
                    + "ON item_transactions(player_uuid, time)");

            st.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS snapshots (
                        id INTEGER PRIMARY KEY AUTOINCREMENT,
                        time INTEGER NOT NULL,
                        player_uuid TEXT NOT NULL,
                        player_name TEXT NOT NULL,
                        reason TEXT NOT NULL,
                        inventory_nbt BLOB NOT NULL,
                        enderchest_nbt BLOB,
                        cursor_nbt BLOB,
                        cobblemon_files BLOB
                    )
                    """);
            st.executeUpdate("CREATE INDEX IF NOT EXISTS idx_snap_player_time "
                    + "ON snapshots(player_uuid, time)");
        }
    }

    /**
     * The database connection. Throws if {@link #init} hasn't succeeded.
     */
    public static synchronized Connection get() {
        if (connection == null) {
            throw new IllegalStateException("PlayerGuard database not initialized yet");
        }
        return connection;
    }

    /**
     * Deletes snapshots + transactions older than retentionDays, then runs
     * VACUUM to actually reclaim the disk space - without VACUUM, SQLite keeps
     * freed pages inside the file for reuse instead of shrinking the file.
     * Runs under LOCK.
     */
    public static void pruneOldData(int retentionDays) {
        if (retentionDays <= 0 || !isReady()) {
            return; // 0 or negative means "keep forever", not "delete everything"
        }
        // The long literal keeps the product out of int range: 30 days gives 2,592,000,000 ms,
        // which is above Integer.MAX_VALUE.
        long cutoff = System.currentTimeMillis() - (retentionDays * 86_400_000L);
        synchronized (Database.LOCK) {
            try (Statement st = get().createStatement()) {
                // cutoff is epoch milliseconds, so rows must store time in the same unit for this
                // comparison to hold.
                int snaps = st.executeUpdate("DELETE FROM snapshots WHERE time < " + cutoff);
                int txns = st.executeUpdate("DELETE FROM item_transactions WHERE time < " + cutoff);
                if (snaps > 0 || txns > 0) {
                    LoggerFactory.getLogger("PlayerGuard")
                            .info("PlayerGuard: pruned {} snapshot(s) and {} transaction(s) "
                                    + "older than {} days", snaps, txns, retentionDays);
                }
                // VACUUM runs on every prune, even when nothing was deleted, and it rewrites the
                // whole file each time.
                st.executeUpdate("VACUUM");
            } catch (SQLException e) {
                // The error is logged, not rethrown. Rows already deleted by the statements above
                // stay deleted.
                LoggerFactory.getLogger("PlayerGuard").error(
                        "PlayerGuard: retention prune failed", e);
            }
        }
    }

    /** Closes the connection, if open. */
    public static synchronized void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ignored) {
            } finally {
                // Clearing the field in finally makes isReady() false even when close() throws.
                connection = null;
            }
        }
    }
}
