/*
 * Runs one full start-and-stop cycle. Start must write the config file with its defaults and open
 * the database file. Stop must finish queued work, close the database and leave no write-ahead
 * file behind. After stop, a fresh JDBC connection reads the file directly to prove the queued
 * snapshot landed, and the commands report the database as gone.
 */
package net.renroza.playerguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import net.renroza.playerguard.db.Database;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.TestGame;

/** Start and stop; in a class of its own, since stopping ends the database for the JVM. */
class PlayerGuardStopTest {

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    @Test
    void startOpensAndStopClosesTheDatabase() throws Exception {
        // Compared as parsed JSON, so key order and spacing in the written file don't matter.
        assertEquals(JsonParser.parseString("{\"enabled\": true, \"snapshotIntervalMinutes\": 60, "
                + "\"snapshotOnJoin\": false, \"snapshotOnDisconnect\": true, \"retentionDays\": 30, "
                + "\"permissionLevel\": 3, \"lookupPageSize\": 5}"),
                JsonParser.parseString(Files.readString(TestGame.dir.resolve("config/playerguard/playerguard.json"))));
        Path db = TestGame.dir.resolve("world/playerguard/playerguard.db");
        assertTrue(Files.exists(db));
        assertTrue(Database.isReady());

        TestGame.run("join Stan");
        // queued, not yet written: stopping finishes the queue before it closes the database
        TestGame.host.run("playerguard snapshot Stan");
        TestGame.host.stop();
        assertFalse(Database.isReady());
        // SQLite deletes this file when the last connection closes cleanly, so its absence shows
        // the close really ran.
        assertFalse(Files.exists(db.resolveSibling("playerguard.db-wal")));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet rs = c.createStatement().executeQuery("SELECT reason FROM snapshots")) {
            assertTrue(rs.next());
            assertEquals("MANUAL", rs.getString(1));
        }

        String s = TestGame.run("playerguard status");
        // With no database, both counts read as -1 rather than zero.
        assertTrue(s.contains("Snapshots stored: -1\n  Item transactions logged: -1"), s);
        assertTrue(TestGame.run("playerguard lookup Stan").contains("§cDatabase is not available"));
    }
}
