/*
 * Seeds an announcements file and a log file before the game starts, then checks that startup
 * wrote config.json with its defaults and loaded both seeded files through the manager. The map
 * given to TestGame.start pairs paths relative to the game directory with their contents. The test
 * then overwrites all three files with broken JSON and reloads each one. It checks that every
 * loader falls back to its defaults instead of failing.
 */
package com.renroza.announcementmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renroza.announcementmod.data.AnnouncementModConfig;
import com.renroza.announcementmod.data.RepeatType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.TestGame;

/** Files that exist before the start are loaded; the config is written with its defaults. */
class AnnouncementStartTest {

    @BeforeAll
    static void start() throws Exception {
        // The seeded announcement sets only id, title, repeat and hour, so each other field has to
        // come from its default when loaded.
        TestGame.start(Map.of(
                "config/announcementmod/announcements.json",
                "[{\"id\":\"a1\",\"title\":\"Kept\",\"repeat\":\"DAILY\",\"hour\":9}]",
                "config/announcementmod/log.json",
                "[{\"id\":\"l1\",\"epochSecond\":5,\"playerName\":\"Steve\",\"action\":\"Created\",\"title\":\"Kept\"}]"));
    }

    @Test
    void startWritesConfigAndLoadsSavedFiles() throws Exception {
        JsonObject config = JsonParser.parseString(Files.readString(
                TestGame.dir.resolve("config/announcementmod/config.json"))).getAsJsonObject();
        assertEquals("Brightvale", config.get("brandName").getAsString());
        // The webhook settings default to empty strings, not to missing keys.
        assertEquals("", config.get("discordWebhookUrl").getAsString());
        assertEquals("", config.get("discordWebhookUsername").getAsString());
        assertEquals("", config.get("discordWebhookAvatarUrl").getAsString());

        // These two lists are kept and checked again after the reloads at the end.
        var saved = AnnouncementMod.getManager().getAll();
        assertEquals(1, saved.size());
        assertEquals("Kept", saved.get(0).title);
        assertEquals(RepeatType.DAILY, saved.get(0).repeat);
        assertEquals(-1, saved.get(0).currentCycleEpochSecond, "fields missing from the file keep their defaults");
        var log = AnnouncementMod.getManager().getLog();
        assertEquals(1, log.size());
        assertEquals("Steve", log.get(0).playerName);
        assertEquals("l1", log.get(0).id);

        // Malformed JSON, as after a hand edit with a typo, falls back to the defaults.
        Path dir = TestGame.dir.resolve("config/announcementmod");
        // Each file is cut off mid-object, so parsing fails and the loaders must recover.
        Files.writeString(dir.resolve("config.json"), "{\"brandName\": \"Vale\",");
        Files.writeString(dir.resolve("announcements.json"), "[{\"id\":\"a1\",}");
        Files.writeString(dir.resolve("log.json"), "[{");
        assertEquals("Brightvale", AnnouncementModConfig.load().brandName);
        AnnouncementMod.getManager().load();
        AnnouncementMod.getManager().loadLog();
        // The lists fetched before the reload are now empty, so load and loadLog clear and refill
        // the same list objects rather than handing out new ones.
        assertTrue(saved.isEmpty() && log.isEmpty());
    }
}
