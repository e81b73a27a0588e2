/*
 * Drives PlayerGuard through TestGame text commands such as join, give, click and leave. Results
 * are checked by querying the snapshots and item_transactions tables or by reading player files
 * under the world folder. Every test shares one started game and one database, so each one counts
 * only rows for its own player's UUID. After each test the config file is deleted and reloaded, so
 * the next test starts from the defaults. Private timers of PlayerEventHandler are reached by
 * reflection and backdated instead of waiting for real time to pass.
 */
package net.renroza.playerguard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.renroza.playerguard.db.Database;
import net.renroza.playerguard.event.PlayerEventHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.TestGame;

/** PlayerGuard's jobs on the stand-in console; each test plays its own player. */
class PlayerGuardTest {

    /**
     * Prefix of every reply the commands send; the § pairs are Minecraft colour codes.
     */
    private static final String TAG = "§7[§6PlayerGuard§7] ";

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    /** Back to the default config: a missing file reloads as defaults. */
    @AfterEach
    void defaults() throws Exception {
        // The delete has to come before the reload. pruneByRetentionDays also calls this directly
        // to switch back to the 30-day default mid-test.
        Files.deleteIfExists(config());
        TestGame.run("playerguard reload");
    }

    private static Path config() {
        return TestGame.dir.resolve("config/playerguard/playerguard.json");
    }

    /**
     * Overwrites the whole file, so keys left out fall back to their defaults on reload.
     */
    private static void setConfig(String json) throws Exception {
        Files.writeString(config(), json);
        TestGame.run("playerguard reload");
    }

    /**
     * Builds the name-based UUID from "OfflinePlayer:" plus the name, matching the id the server
     * gives the player, so dat() and the SQL helpers find that player's file and rows.
     */
    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static Path dat(String name) {
        return TestGame.dir.resolve("world/playerdata/" + id(name) + ".dat");
    }

    /**
     * The name and reason are pasted straight into the SQL text, so they must not contain quotes.
     */
    private static int snaps(String name, String reason) throws Exception {
        return Integer.parseInt(TestGame.query("SELECT COUNT(*) FROM snapshots WHERE player_uuid = '"
                + id(name) + "' AND reason = '" + reason + "'"));
    }

    /**
     * Returns the largest snapshot id as text, ready to pass to restore and to compare with the
     * "#id" in replies.
     */
    private static String lastSnap(String name) throws Exception {
        return TestGame.query("SELECT MAX(id) FROM snapshots WHERE player_uuid = '" + id(name) + "'");
    }

    private static void exec(String sql) throws Exception {
        // Holds Database.LOCK while using the shared connection, so this statement can't run while
        // another holder of the lock is using it.
        synchronized (Database.LOCK) {
            try (Statement st = Database.get().createStatement()) {
                st.executeUpdate(sql);
            }
        }
    }

    /**
     * get(null) works because the field is static; the live object comes back, so tests can change
     * it in place.
     */
    private static Object field(String name) throws Exception {
        Field f = PlayerEventHandler.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * One double tag per argument; with (1.5, 70, 2.5), index 1 holds 70, which the position
     * checks read back.
     */
    private static class_2499 pos(double... xyz) {
        class_2499 pos = new class_2499();
        for (double d : xyz) pos.add(class_2489.method_23241(d));
        return pos;
    }

    /**
     * Reads a player .dat file back into a class_2487 so the tests can check its Pos list after a
     * restore.
     */
    private static class_2487 readNbt(Path file) throws Exception {
        try (InputStream in = Files.newInputStream(file)) {
            return class_2507.method_10629(in, class_2505.method_53898());
        }
    }

    @Test
    void statusNeedsPermissionLevel() throws Exception {
        TestGame.run("join Paul");
        TestGame.run("give Paul diamond 1");
        TestGame.run("click Paul 0");
        TestGame.run("playerguard snapshot Paul");
        // With the default permission level 3, a player who isn't an operator doesn't get the
        // playerguard command at all.
        assertTrue(TestGame.run("as Paul playerguard").contains("[Paul] error: Unknown or incomplete command"));
        TestGame.run("op Paul");
        // After op, the same player sees the short one-line state.
        assertTrue(TestGame.run("as Paul playerguard")
                .contains("[Paul] " + TAG + "§fenabled - use /playerguard status for details"));
        String s = TestGame.run("playerguard status");
        // The settings appear in this fixed order. The counts are compared with live queries
        // because other tests add rows to the same tables.
        assertTrue(s.contains("[Server] " + TAG + "§fStatus\n  Enabled: true\n  Snapshot interval: 60m\n"
                + "  Retention: 30 days\n  Permission level: 3\n  Lookup page size: 5\n"), s);
        assertTrue(s.contains("Snapshots stored: " + TestGame.query("SELECT COUNT(*) FROM snapshots")), s);
        assertTrue(s.contains("Item transactions logged: "
                + TestGame.query("SELECT COUNT(*) FROM item_transactions")), s);
    }

    @Test
    void disableStopsLoggingAndIsSaved() throws Exception {
        TestGame.run("join Dana");
        TestGame.run("give Dana diamond 1");
        assertTrue(TestGame.run("playerguard disable").contains("§aDisabled - background snapshotting and click logging stopped."));
        // disable writes the change to the file, not only to memory, so it survives a reload.
        assertTrue(Files.readString(config()).contains("\"enabled\": false"));
        assertTrue(TestGame.run("playerguard").contains("§fdisabled - use /playerguard status"));
        // While disabled, neither these clicks nor the leave below may write a row.
        TestGame.run("click Dana 0");
        TestGame.run("click Dana 3");
        TestGame.run("leave Dana");
        String tx = "SELECT COUNT(*) FROM item_transactions WHERE player_uuid = '" + id("Dana") + "'";
        assertEquals("0", TestGame.query(tx));
        assertEquals(0, snaps("Dana", "DISCONNECT"));

        assertTrue(TestGame.run("playerguard enable").contains("§aEnabled - background snapshotting and click logging resumed."));
        assertTrue(Files.readString(config()).contains("\"enabled\": true"));
        // After enable and a rejoin, one click is logged again, taking the count from 0 to 1.
        TestGame.run("join Dana");
        TestGame.run("click Dana 3");
        assertEquals("1", TestGame.query(tx));
    }

    @Test
    void reloadReadsTheFile() throws Exception {
        TestGame.run("join Rhea");
        // retentionDays 0 is shown as "forever", and permissionLevel 0 lets a non-operator run the
        // command.
        setConfig("{\"lookupPageSize\": 7, \"retentionDays\": 0, \"permissionLevel\": 0}");
        String s = TestGame.run("playerguard status");
        assertTrue(s.contains("Snapshot interval: 60m\n  Retention: forever\n  Permission level: 0\n  Lookup page size: 7"), s);
        // keys the file lacked are written back with their defaults
        assertTrue(Files.readString(config()).contains("\"snapshotOnDisconnect\": true"));
        // the permission level is read when the command runs
        assertTrue(TestGame.run("as Rhea playerguard").contains("[Rhea] " + TAG + "§fenabled"));

        // A failed reload keeps the previous settings, so the page size is still 7.
        Files.writeString(config(), "{ not json");
        assertTrue(TestGame.run("playerguard reload").contains("[Server] error: " + TAG + "§cCommand failed: JsonSyntaxException"));
        assertTrue(TestGame.run("playerguard status").contains("Lookup page size: 7"));
    }

    @Test
    void joinAndDisconnectSnapshots() throws Exception {
        TestGame.run("join Jane");
        // snapshotOnJoin defaults to false and snapshotOnDisconnect to true, so the first join
        // stores none and the leave stores one.
        assertEquals(0, snaps("Jane", "JOIN"));
        TestGame.run("leave Jane");
        assertEquals(1, snaps("Jane", "DISCONNECT"));
        setConfig("{\"snapshotOnJoin\": true}");
        TestGame.run("join Jane");
        assertEquals(1, snaps("Jane", "JOIN"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void intervalSnapshotOncePerInterval() throws Exception {
        TestGame.run("join Ivan");
        // Ten ticks let the periodic check run, and drain waits for queued writes. Right after
        // joining, no interval snapshot is due.
        TestGame.ticks(10);
        TestGame.drain();
        assertEquals(0, snaps("Ivan", "INTERVAL"));
        ((Map<UUID, Long>) field("lastSnapshot")).put(id("Ivan"), System.currentTimeMillis() - 61 * 60_000L);
        TestGame.ticks(10);
        TestGame.drain();
        assertEquals(1, snaps("Ivan", "INTERVAL"));
        TestGame.ticks(10);
        TestGame.drain();
        assertEquals(1, snaps("Ivan", "INTERVAL"));
    }

    @Test
    void pruneByRetentionDays() throws Exception {
        long day = 86_400_000L;
        // Rows 31 days and 29 days old sit on either side of the default 30-day retention.
        long old = System.currentTimeMillis() - 31 * day;
        long recent = System.currentTimeMillis() - 29 * day;
        for (long t : new long[] {old, recent}) {
            // The same two times go into both tables, so pruning has to cover both.
            exec("INSERT INTO snapshots (time, player_uuid, player_name, reason, inventory_nbt) "
                    + "VALUES (" + t + ", 'p', 'Pru', 'MANUAL', X'00')");
            exec("INSERT INTO item_transactions (time, player_uuid, player_name, container, slot, action) "
                    + "VALUES (" + t + ", 'p', 'Pru', 'OTHER', 0, 'ADD')");
        }
        String rows = "SELECT group_concat(time) FROM (SELECT time FROM snapshots WHERE player_name = 'Pru' "
                + "UNION ALL SELECT time FROM item_transactions WHERE player_name = 'Pru' ORDER BY 1)";
        // With retentionDays 0, all four rows survive. After defaults() the 30-day limit drops the
        // two 31-day-old rows and keeps the 29-day ones.
        setConfig("{\"retentionDays\": 0}");
        prune();
        assertEquals(old + "," + old + "," + recent + "," + recent, TestGame.query(rows));
        defaults();
        prune();
        assertEquals(recent + "," + recent, TestGame.query(rows));
    }

    /** The first interval check after start prunes, since lastPrune starts at 0. */
    private static void prune() throws Exception {
        // Resetting lastPrune to 0 makes the next check prune again, however recently another test
        // pruned.
        Field f = PlayerEventHandler.class.getDeclaredField("lastPrune");
        f.setAccessible(true);
        f.setLong(null, 0L);
        TestGame.ticks(10);
        TestGame.drain();
    }

    @Test
    void snapshotCommand() throws Exception {
        TestGame.run("join Sam");
        TestGame.run("give Sam diamond 2");
        assertTrue(TestGame.run("playerguard snapshot Sam").contains("[Server] " + TAG + "§aSnapshot taken for Sam"));
        // Clicking slot 0 lifts the diamonds onto the cursor, so the second snapshot has something
        // to store in cursor_nbt.
        TestGame.run("click Sam 0");
        TestGame.run("playerguard snapshot Sam");
        assertEquals(2, snaps("Sam", "MANUAL"));
        // only the snapshot taken with a stack on the cursor stores one
        assertEquals("1", TestGame.query("SELECT COUNT(cursor_nbt) FROM snapshots WHERE player_uuid = '" + id("Sam") + "'"));
        TestGame.run("leave Sam");
        // An offline player can't be snapshotted live, so the MANUAL count stays at 2.
        assertTrue(TestGame.run("playerguard snapshot Sam")
                .contains("[Server] error: " + TAG + "§cPlayer must be online to take a live snapshot."));
        assertEquals(2, snaps("Sam", "MANUAL"));
    }

    @Test
    void lookupOrderPagesAndErrors() throws Exception {
        TestGame.run("join Lars");
        long now = System.currentTimeMillis();
        // Row i is i seconds older than now, so R0 is the newest and R6 the oldest.
        for (int i = 0; i < 7; i++) {
            // ids rise as times fall, so the order shows which one the query sorts by
            exec("INSERT INTO snapshots (time, player_uuid, player_name, reason, inventory_nbt) VALUES ("
                    + (now - i * 1000L) + ", '" + id("Lars") + "', 'Lars', 'R" + i + "', X'00')");
        }
        // Page 1 opens with R0 even though R0 has the lowest id, which shows the sort is newest
        // time first. The default size 5 gives ceil(7/5) = 2 pages, and the grey §8 back arrow
        // means there is no earlier page.
        String first = TestGame.run("playerguard lookup Lars");
        assertTrue(first.matches("(?s).*\\(R0\\).*\\(R1\\).*\\(R2\\).*\\(R3\\).*\\(R4\\)\n§6-------- §8<<§7 \\[§fPage 1 of 2§7] §6>>.*"), first);
        assertFalse(first.contains("(R5)"));
        // Page size 3 gives ceil(7/3) = 3 pages. Page 3 holds only R6, and now the forward arrow
        // is the grey one.
        String last = TestGame.run("playerguard lookup Lars 3 3");
        assertTrue(last.contains("(R6)\n§6-------- §6<<§7 [§fPage 3 of 3§7] §8>>"), last);
        assertFalse(last.contains("(R5)"));
        // Page 9 at size 5 is past the 2 pages, so the command fails and states the counts.
        assertTrue(TestGame.run("playerguard lookup Lars 5 9").contains("[Server] error: " + TAG
                + "§cPage 9 doesn't exist - Lars has 7 snapshot(s) across 2 page(s) of 5."));

        TestGame.run("join Nora");
        // A known player with no rows gets "none found", while an unknown name fails in the player
        // lookup itself.
        assertTrue(TestGame.run("playerguard lookup Nora").endsWith("§fSnapshots for Nora:\n§7none found"));
        assertTrue(TestGame.run("playerguard lookup Nobody").contains("[Server] error: " + TAG
                + "§cCommand failed: RuntimeException - com.mojang.brigadier.exceptions.CommandSyntaxException: That player does not exist"));
    }

    @Test
    void rollbackOnline() throws Exception {
        TestGame.run("join Rita");
        TestGame.run("give Rita diamond 4");
        TestGame.run("playerguard snapshot Rita");
        String sid = lastSnap("Rita");
        TestGame.run("click Rita 0");
        TestGame.run("click Rita 7");
        // "0s" reaches back no time at all, so the newest snapshot, the one just taken, is chosen.
        // Clicks 0 and 7 had moved the diamonds to slot 7; the restore stores a PRE_RESTORE
        // snapshot first and puts all four back in slot 0.
        String out = TestGame.run("playerguard rollback Rita 0s");
        assertTrue(out.contains("[Rita] chat: " + TAG + "§aRestore has been applied."), out);
        assertTrue(out.contains("[Server] " + TAG + "§aRestored Rita to snapshot #" + sid + " ("), out);
        assertEquals(1, snaps("Rita", "PRE_RESTORE"));
        assertTrue(TestGame.run("inv Rita").contains("[Rita] inventory: 0: 4 minecraft:diamond\n"));
        // An unknown unit such as x is rejected before any restore happens.
        assertTrue(TestGame.run("playerguard rollback Rita 5x")
                .contains("[Server] error: " + TAG + "§cInvalid time format. Use e.g. 30m, 2h, 1d."));
    }

    @Test
    void onlineRestoreKeepsPosition() throws Exception {
        TestGame.run("join Pia");
        TestGame.run("playerguard snapshot Pia");
        // Pia walks off after the snapshot; the restore must leave her where she now stands.
        class_3222 pia = TestGame.host.server().method_3760().method_14566("Pia");
        class_2487 moved = pia.method_5647(new class_2487());
        moved.method_10566("Pos", pos(1.5, 70, 2.5));
        pia.method_5651(moved);
        TestGame.run("playerguard rollback Pia 0s");
        TestGame.run("leave Pia");
        // The file written on leave holds y 70 from the moved position, not the y stored in the
        // snapshot.
        assertEquals(70.0, readNbt(dat("Pia")).method_10554("Pos", 6).method_10611(1));
    }

    @Test
    void rollbackOfflineEditsPlayerData() throws Exception {
        TestGame.run("join Otto");
        TestGame.run("give Otto diamond 3");
        TestGame.run("playerguard snapshot Otto");
        // Moves this player's only snapshot an hour into the past.
        exec("UPDATE snapshots SET time = time - 3600000 WHERE player_uuid = '" + id("Otto") + "'");
        TestGame.run("click Otto 0");
        TestGame.run("click Otto 6");
        // Leaving adds a DISCONNECT snapshot stamped now.
        TestGame.run("leave Otto");
        // "2h" wants a snapshot at or before two hours ago; the backdated one is only one hour
        // old, so none qualifies.
        assertTrue(TestGame.run("playerguard rollback Otto 2h").contains("§cNo snapshot found for Otto at or before that time."));

        // Sets y 70 in the saved file and keeps its bytes, to check both the backup and that the
        // restore keeps the file's position.
        class_2487 root = readNbt(dat("Otto"));
        root.method_10566("Pos", pos(1.5, 70, 2.5));
        try (OutputStream o = Files.newOutputStream(dat("Otto"))) {
            class_2507.method_10634(root, o);
        }
        byte[] before = Files.readAllBytes(dat("Otto"));
        // 30m passes over the DISCONNECT snapshot to the one taken an hour ago
        assertTrue(TestGame.run("playerguard rollback Otto 30m").contains("[offline - edited playerdata directly]"));
        // The offline restore first copies the current file, byte for byte, to
        // .dat.pre-restore.bak.
        assertArrayEquals(before, Files.readAllBytes(dat("Otto").resolveSibling(id("Otto") + ".dat.pre-restore.bak")));
        assertEquals(70.0, readNbt(dat("Otto")).method_10554("Pos", 6).method_10611(1));
        TestGame.run("join Otto");
        // After rejoining, slot 0 again holds the three diamonds the snapshot recorded.
        assertTrue(TestGame.run("inv Otto").contains("[Otto] inventory: 0: 3 minecraft:diamond\n"));
    }

    @Test
    void restoreById() throws Exception {
        TestGame.run("join Rex");
        TestGame.run("give Rex diamond 1");
        TestGame.run("playerguard snapshot Rex");
        String sid = lastSnap("Rex");
        TestGame.run("give Rex diamond 2");
        assertTrue(TestGame.run("playerguard restore Rex " + sid).contains("§aRestored Rex to snapshot #" + sid + " ("));
        assertTrue(TestGame.run("inv Rex").contains("[Rex] inventory: 0: 1 minecraft:diamond\n"));
        // An id with no row is reported as an error, not ignored.
        assertTrue(TestGame.run("playerguard restore Rex 999").contains("[Server] error: " + TAG + "§cNo snapshot with id 999"));
    }

    @Test
    void restoreWithoutFullNbtUsesItemLists() throws Exception {
        TestGame.run("join Lea");
        TestGame.run("give Lea diamond 2");
        // Clicks 0 then 3 move the two diamonds to slot 3 before the snapshot. The later clicks 3
        // then 8 move them away again.
        TestGame.run("click Lea 0");
        TestGame.run("click Lea 3");
        TestGame.run("playerguard snapshot Lea");
        String sid = lastSnap("Lea");
        // With full_nbt cleared, only the item lists remain, so slots are rebuilt from them. In
        // this case the player gets no "Restore has been applied" message.
        exec("UPDATE snapshots SET full_nbt = NULL WHERE id = " + sid);
        TestGame.run("click Lea 3");
        TestGame.run("click Lea 8");
        String out = TestGame.run("playerguard restore Lea " + sid);
        assertTrue(out.contains("§aRestored Lea"), out);
        assertFalse(out.contains("Restore has been applied"), out);
        assertTrue(TestGame.run("inv Lea").contains("[Lea] inventory: 3: 2 minecraft:diamond\n"));

        TestGame.run("click Lea 3");
        TestGame.run("click Lea 8");
        TestGame.run("leave Lea");
        // The same fallback works offline by editing the player file.
        assertTrue(TestGame.run("playerguard restore Lea " + sid).contains("[offline - edited playerdata directly]"));
        TestGame.run("join Lea");
        assertTrue(TestGame.run("inv Lea").contains("[Lea] inventory: 3: 2 minecraft:diamond\n"));
    }

    @Test
    void clickLogsChangedSlots() throws Exception {
        TestGame.run("join Carl");
        TestGame.run("give Carl diamond 5");
        TestGame.run("give Carl diamond 3");
        TestGame.run("give Carl stick 2");
        TestGame.run("click Carl 0");
        // the five diamonds merge onto the three: only the count of slot 1 changes
        TestGame.run("click Carl 1");
        // The sticks lift off slot 2, and placing them on slot 1 swaps them with its eight
        // diamonds. That leaves the diamonds on the cursor for slot 9.
        TestGame.run("click Carl 2");
        TestGame.run("click Carl 1");
        TestGame.run("click Carl 9");
        // One row per changed slot, in click order. Each row carries the count after the click,
        // which is 0 for an emptied slot.
        assertEquals("PLAYER_INVENTORY 0 REMOVE minecraft:diamond 0;PLAYER_INVENTORY 1 MODIFY minecraft:diamond 8;"
                + "PLAYER_INVENTORY 2 REMOVE minecraft:stick 0;PLAYER_INVENTORY 1 MODIFY minecraft:stick 2;"
                + "PLAYER_INVENTORY 9 ADD minecraft:diamond 8",
                TestGame.query("SELECT group_concat(container || ' ' || slot || ' ' || action || ' ' || item_id || ' ' "
                        + "|| item_count, ';') FROM (SELECT * FROM item_transactions WHERE player_uuid = '"
                        + id("Carl") + "' ORDER BY id)"));
        // before_nbt is empty for an ADD, after_nbt for a REMOVE
        assertEquals("10,11,10,11,01", TestGame.query("SELECT group_concat((before_nbt IS NOT NULL) || "
                + "(after_nbt IS NOT NULL)) FROM (SELECT * FROM item_transactions WHERE player_uuid = '"
                + id("Carl") + "' ORDER BY id)"));

        // a click in an ender chest screen, whose slots show the player's ender chest
        class_3222 carl = TestGame.host.server().method_3760().method_14566("Carl");
        // Copies the stack from slot 9 into slot 0 of the inventory behind the screen's only slot.
        // The click below then picks it up.
        carl.method_7274().method_5447(0, carl.method_31548().method_5438(9).method_7972());
        // The anonymous subclass's initializer adds that single slot, at index 0.
        class_1703 chest = new class_1703() {{ method_7621(new class_1735(carl.method_7274(), 0, 0, 0)); }};
        chest.method_7593(0, 0, class_1713.field_7790, carl);
        // This click goes straight to the screen method, so drain is called here before the query
        // reads the row.
        TestGame.drain();
        assertEquals("ENDER_CHEST 0 REMOVE", TestGame.query("SELECT container || ' ' || slot || ' ' || action "
                + "FROM item_transactions WHERE player_uuid = '" + id("Carl") + "' ORDER BY id DESC LIMIT 1"));
    }

    @Test
    void cobblemonFilesFollowSnapshots() throws Exception {
        TestGame.run("join Cleo");
        Path world = TestGame.dir.resolve("world");
        Path data = world.resolve("cobblemonplayerdata/" + id("Cleo") + ".dat");
        Path spawn = world.resolve("cobblenav/spawndata/" + id("Cleo") + ".json");
        // Another player's file sits beside this player's own, to show that only the player's own
        // files are captured and restored.
        Path other = world.resolve("cobblemonplayerdata/" + id("Else") + ".dat");
        Files.createDirectories(spawn.getParent());
        Files.createDirectories(other.getParent());
        Files.writeString(data, "v1");
        Files.writeString(spawn, "s1");
        Files.writeString(other, "o1");
        assertTrue(TestGame.run("playerguard status").contains("Cobblemon integration: active"));
        TestGame.run("playerguard snapshot Cleo");
        String sid = lastSnap("Cleo");
        // After the snapshot, all three files change to their second version.
        Files.writeString(data, "v2");
        Files.writeString(spawn, "s2");
        Files.writeString(other, "o2");
        assertTrue(TestGame.run("playerguard restore Cleo " + sid).contains("§aRestored Cleo"));
        assertEquals("v1", Files.readString(data));
        // The overwritten version is kept beside the file with a .bak suffix.
        assertEquals("v2", Files.readString(data.resolveSibling(data.getFileName() + ".bak")));
        assertEquals("s1", Files.readString(spawn));
        // The other player's file keeps its newer content.
        assertEquals("o2", Files.readString(other));
        // the restore's PRE_RESTORE snapshot holds the files as they were before it
        TestGame.run("playerguard restore Cleo " + lastSnap("Cleo"));
        // Restoring the PRE_RESTORE snapshot brings back v2, the version that was current before
        // the first restore.
        assertEquals("v2", Files.readString(data));
    }
}
