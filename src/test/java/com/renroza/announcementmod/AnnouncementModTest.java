package com.renroza.announcementmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.TestGame.run;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renroza.announcementmod.client.gui.AnnouncementListScreen;
import com.renroza.announcementmod.client.gui.AnnouncementLogScreen;
import com.renroza.announcementmod.client.gui.AnnouncementViewScreen;
import com.renroza.announcementmod.data.Announcement;
import com.renroza.announcementmod.data.AnnouncementManager;
import com.renroza.announcementmod.data.AnnouncementType;
import com.renroza.announcementmod.data.ColorTextParser;
import com.renroza.announcementmod.data.DisplayMode;
import com.renroza.announcementmod.data.RepeatType;
import com.renroza.announcementmod.data.RestartAction;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_124;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.renroza.playerguard.config.PlayerGuardConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.host.Host;
import testsupport.TestGame;

/** AnnouncementMod's jobs, played on the stand-in with Steve (an operator) online. */
class AnnouncementModTest {

    private static final String BRAND = "§7[§6Brightvale§7] ";
    private static AnnouncementManager manager;

    @BeforeAll
    static void start() throws Exception {
        // Half an hour off UTC, so local wall-clock time and epoch seconds can't be mixed up unseen.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        TestGame.start();
        manager = AnnouncementMod.getManager();
        run("join Steve");
        run("op Steve");
    }

    @BeforeEach
    void reset() {
        manager.getAll().clear();
        manager.getLog().clear();
        class_310.method_1551().method_1507(null);
    }

    private static class_437 screen() {
        return class_310.method_1551().field_1755;
    }

    private static void openList() throws Exception {
        run("as Steve announcement");
        assertInstanceOf(AnnouncementListScreen.class, screen());
    }

    /** What the host printed while body ran. */
    private static String output(Runnable body) {
        int from = TestGame.host.output().size();
        body.run();
        return String.join("\n", TestGame.host.output().subList(from, TestGame.host.output().size()));
    }

    /** The open screen as the console shows it; a frame draws its background once. */
    private static String rendered() throws Exception {
        String s = run("screen");
        assertEquals(1, count(s, "[background]"), s);
        return s;
    }

    private static String savedFile() throws Exception {
        Path file = TestGame.dir.resolve("config/announcementmod/announcements.json");
        return Files.exists(file) ? Files.readString(file) : "";
    }

    /** New on the list, the title and message typed, Send cycled to Now, then Send Now. */
    private static String sendNowFromScreen(String title, String message, boolean discord) throws Exception {
        openList();
        run("press New");
        run("type 1 " + title);
        run("type 2 " + message);
        if (discord) run("press Discord push");
        for (int i = 0; i < 6 && !run("screen").contains("[button] Send: Now"); i++) run("press Send:");
        return run("press Send Now");
    }

    private static Announcement announcement(String title, RepeatType repeat, int hour, int minute) {
        Announcement a = new Announcement();
        a.title = title;
        a.message = "msg";
        a.repeat = repeat;
        a.hour = hour;
        a.minute = minute;
        return a;
    }

    @Test
    void announcementCommandOpensTheScreenThatFitsTheCaller() throws Exception {
        manager.add(announcement("Visible", RepeatType.DAILY, 9, 0));
        assertTrue(run("announcement").contains("[Server] error: Only a player can open the announcements."));

        run("join Alex");
        run("as Alex announcement");
        assertInstanceOf(AnnouncementViewScreen.class, screen());
        String view = rendered();
        assertTrue(view.contains("Visible"), view);
        assertFalse(view.contains("[button] Edit"), view);

        run("leave Alex");
        run("leave Steve");
        run("join Steve");
        openList();
        assertTrue(rendered().contains("[button] Edit"));
    }

    @Test
    void editScreenSavesLogsAndRefreshesTheList() throws Exception {
        openList();
        run("press New");
        run("press Save");
        assertTrue(rendered().contains("Title is required."));
        assertTrue(manager.getAll().isEmpty());

        run("type 1 Market day");
        run("type 2 Stalls open");
        run("press Save");
        assertInstanceOf(AnnouncementListScreen.class, screen());
        assertTrue(run("screen").contains("Market day"));
        String id = manager.getAll().get(0).id;
        assertTrue(savedFile().contains("\"title\": \"Market day\""));
        assertTrue(savedFile().contains("\"message\": \"Stalls open\""));
        assertEquals("Steve Created Market day", logLine(0));

        run("press Edit");
        run("type 1 Market night");
        run("press Save");
        assertTrue(run("screen").contains("Market night"));
        assertEquals(1, manager.getAll().size());
        assertEquals(id, manager.getAll().get(0).id);
        assertTrue(savedFile().contains("Market night") && !savedFile().contains("Market day"));
        assertEquals("Steve Edited Market night", logLine(0));
    }

    private static String logLine(int i) {
        var e = manager.getLog().get(i);
        return e.playerName + " " + e.action + " " + e.title;
    }

    @Test
    void sendNowFiresAtOnceAndIsNotStored() throws Exception {
        String out = sendNowFromScreen("Drop party", "At spawn", false);
        assertTrue(out.contains("[Steve] chat: " + BRAND + "§6Drop party§r - §fAt spawn"), out);
        assertEquals("Steve Sent Drop party", logLine(0));
        assertTrue(manager.getAll().isEmpty());
        assertFalse(savedFile().contains("Drop party"));
    }

    @Test
    void deleteOnTheListRemovesTheAnnouncement() throws Exception {
        manager.add(announcement("Old news", RepeatType.DAILY, 9, 0));
        openList();
        assertTrue(run("screen").contains("Old news"));
        run("press Delete");
        assertTrue(manager.getAll().isEmpty());
        assertFalse(savedFile().contains("Old news"));
        assertEquals("Steve Deleted Old news", logLine(0));
        assertTrue(run("screen").contains("No announcements yet."));
    }

    @Test
    void logScreenListsAndDeletesEntries() throws Exception {
        // A full log of long messages, past a plain string's 32767 characters in the sync.
        for (int i = 0; i < 198; i++) manager.addLogEntry("Steve", "Sent", "Old " + i, "m".repeat(240));
        manager.addLogEntry("Steve", "Created", "First");
        manager.addLogEntry("Alex", "Sent", "Second");
        openList();
        run("press Log");
        String log = rendered();
        assertTrue(log.contains("§6Steve  §fCreated  First") && log.contains("§6Alex  §fSent  Second"), log);

        run("press Delete");
        assertEquals(199, manager.getLog().size());
        assertEquals("Steve Created First", logLine(0));
        assertFalse(run("screen").contains("Second"));
        assertFalse(Files.readString(TestGame.dir.resolve("config/announcementmod/log.json")).contains("\"Second\""));

        run("press Back");
        assertInstanceOf(AnnouncementListScreen.class, screen());
    }

    @Test
    void dueOneTimeFiresOncePerDisplayModeAndAPastOneIsDisabled() throws Exception {
        long now = Instant.now().getEpochSecond();
        for (DisplayMode mode : DisplayMode.values()) {
            Announcement a = announcement("Mode " + mode, RepeatType.NONE, 12, 0);
            a.year = 2099;
            a.month = 1;
            a.day = 1;
            a.displayMode = mode;
            a.currentCycleEpochSecond = now;
            manager.getAll().add(a);
        }
        Announcement past = announcement("Long gone", RepeatType.NONE, 12, 0);
        past.year = 2000;
        past.month = 1;
        past.day = 1;
        manager.getAll().add(past);

        String out = output(() -> TestGame.ticks(20));
        assertTrue(out.contains("[Steve] chat: " + BRAND + "§6Mode CHAT§r - §fmsg"), out);
        assertFalse(out.contains("title: §6Mode CHAT"), out);
        assertTrue(out.contains("[Steve] title times: 5/60/10"), out);
        assertTrue(out.contains("[Steve] title: §6Mode TITLE\n[Steve] subtitle: §fmsg"), out);
        assertFalse(out.contains("chat: " + BRAND + "§6Mode TITLE"), out);
        assertTrue(out.contains("chat: " + BRAND + "§6Mode BOTH") && out.contains("title: §6Mode BOTH"), out);
        assertFalse(past.enabled);
        assertTrue(savedFile().contains("\"enabled\": false"));

        assertFalse(output(() -> TestGame.ticks(40)).contains("Mode "), "each fires once");
        for (Announcement a : manager.getAll()) {
            if (a != past) assertTrue(a.currentCycleEpochSecond > now, "the next cycle is in 2099");
        }
    }

    @Test
    void nextOccurrenceFollowsTheRepeatRules() {
        LocalDateTime wed = LocalDateTime.of(2025, 6, 4, 10, 0);

        Announcement once = announcement("", RepeatType.NONE, 9, 30);
        once.year = 2025;
        once.month = 6;
        once.day = 5;
        assertEquals(LocalDateTime.of(2025, 6, 5, 9, 30), next(once, wed));
        once.day = 4;
        assertNull(next(once, wed), "a one-time in the past has none");
        once.year = 2026;
        once.month = 2;
        once.day = 31;
        assertEquals(LocalDateTime.of(2026, 2, 28, 9, 30), next(once, wed));

        Announcement daily = announcement("", RepeatType.DAILY, 10, 0);
        assertEquals(LocalDateTime.of(2025, 6, 5, 10, 0), next(daily, wed), "now itself counts as passed");
        daily.hour = 11;
        assertEquals(LocalDateTime.of(2025, 6, 4, 11, 0), next(daily, wed));

        Announcement weekly = announcement("", RepeatType.WEEKLY, 9, 0);
        weekly.dayOfWeek = 1;
        assertEquals(LocalDateTime.of(2025, 6, 9, 9, 0), next(weekly, wed));
        weekly.dayOfWeek = 3;
        assertEquals(LocalDateTime.of(2025, 6, 11, 9, 0), next(weekly, wed));
        weekly.hour = 11;
        assertEquals(LocalDateTime.of(2025, 6, 4, 11, 0), next(weekly, wed));

        Announcement monthly = announcement("", RepeatType.MONTHLY, 8, 0);
        monthly.dayOfMonth = 31;
        assertEquals(LocalDateTime.of(2025, 4, 30, 8, 0), next(monthly, LocalDateTime.of(2025, 4, 10, 10, 0)));
        assertEquals(LocalDateTime.of(2025, 5, 31, 8, 0), next(monthly, LocalDateTime.of(2025, 4, 30, 10, 0)));

        Announcement random = announcement("", RepeatType.RANDOM, 0, 0);
        random.randomStartHour = 20;
        random.randomEndHour = 20;
        random.randomEndMinute = 30;
        LocalDateTime pick = next(random, LocalDateTime.of(2025, 6, 4, 8, 0));
        assertTrue(inWindow(pick, 4), "" + pick);
        assertEquals(pick, next(random, LocalDateTime.of(2025, 6, 4, 19, 59)), "the same pick all day");
        assertTrue(inWindow(next(random, LocalDateTime.of(2025, 6, 4, 21, 0)), 5), "past the window: tomorrow's");
        random.randomEndHour = 19;
        assertEquals(LocalDateTime.of(2025, 6, 4, 20, 0), next(random, LocalDateTime.of(2025, 6, 4, 8, 0)),
                "an end before the start collapses to the start");
    }

    private static LocalDateTime next(Announcement a, LocalDateTime now) {
        return AnnouncementManager.computeNextOccurrence(a, now);
    }

    private static boolean inWindow(LocalDateTime t, int day) {
        return t.getDayOfMonth() == day && t.getHour() == 20 && t.getMinute() <= 30;
    }

    @Test
    void countdownsBroadcastMarksThenEndWithTheirAction() throws Exception {
        long at = Instant.now().getEpochSecond() + 2;
        Announcement restart = countdown(AnnouncementType.RESTART, "World Restarting", RestartAction.CUSTOM_COMMAND, at);
        restart.customCommand = "playerguard disable";
        Announcement maintenance = countdown(AnnouncementType.MAINTENANCE, "Patch", RestartAction.RUN_STOP, at);

        StringBuilder out = new StringBuilder();
        long deadline = System.currentTimeMillis() + 10000;
        while (!maintenance.firedMarks.contains(0) && System.currentTimeMillis() < deadline) {
            out.append(output(() -> TestGame.ticks(20))).append('\n');
            Thread.sleep(100);
        }
        String s = out.toString();
        for (String unit : new String[] {"1 Hour", "45 Minutes", "30 Minutes", "15 Minutes", "10 Minutes", "5 Minutes", "1 Minute"}) {
            assertEquals(1, count(s, "[Steve] chat: " + BRAND + "§6World Restarting§r - §ein " + unit + "\n"), unit);
            assertEquals(1, count(s, "[Steve] chat: " + BRAND + "§6Patch§r - §e" + unit + " Remaining Until World Maintenance"), unit);
        }
        int now = s.indexOf("[Steve] chat: " + BRAND + "§6World Restarting§r - §cNow!");
        assertTrue(now >= 0 && s.contains("§6Patch§r - §cWorld Maintenance - happening now!"), s);
        assertTrue(s.indexOf("Disabled - background snapshotting") > now, s);
        assertFalse(PlayerGuardConfig.get().enabled);
        assertFalse(TestGame.host.server().method_3806(), "RUN_STOP stops the server");

        TestGame.ticks(20);
        assertFalse(restart.enabled, "a one-time countdown is over after its end");
    }

    private static Announcement countdown(AnnouncementType type, String title, RestartAction action, long at) {
        Announcement a = announcement(title, RepeatType.NONE, 0, 0);
        a.type = type;
        a.restartAction = action;
        a.currentCycleEpochSecond = at;
        manager.getAll().add(a);
        return a;
    }

    private static int count(String s, String part) {
        return s.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void marksAlreadyPassedWhenACycleIsPickedCountAsFired() {
        LocalDateTime target = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).plusMinutes(20);
        Announcement a = announcement("", RepeatType.DAILY, target.getHour(), target.getMinute());
        a.type = AnnouncementType.RESTART;
        manager.getAll().add(a);
        // Its target passed an hour ago, while the server was down: skipped, not run at once.
        Announcement missed = announcement("", RepeatType.DAILY, target.getHour(), target.getMinute());
        missed.type = AnnouncementType.RESTART;
        missed.currentCycleEpochSecond = Instant.now().getEpochSecond() - 3600;
        manager.getAll().add(missed);
        String out = output(() -> TestGame.ticks(20));
        assertEquals(target.atZone(TimeZone.getDefault().toZoneId()).toEpochSecond(), a.currentCycleEpochSecond);
        assertEquals(Set.of(60, 45, 30), a.firedMarks);
        assertEquals(a.currentCycleEpochSecond, missed.currentCycleEpochSecond);
        assertEquals(Set.of(60, 45, 30), missed.firedMarks);
        assertFalse(out.contains("World Restarting"), out);
    }

    @Test
    void colourCodesStyleTheChatLine() throws Exception {
        Announcement a = announcement("&lBig &6Sale", RepeatType.NONE, 0, 0);
        a.titleColor = "AQUA";
        a.message = "&cRed &nlined";
        String out = output(() -> manager.fireNow(TestGame.host.server(), a));
        assertTrue(out.contains("[Steve] chat: " + BRAND + "§b§lBig §6Sale§r - §cRed §c§nlined"), out);
    }

    @Test
    void colourTextParserRules() {
        assertEquals("§6§lBold§cRed§c§oIt", parse("&lBold&cRed&oIt", class_124.field_1065), "a colour resets the modifiers");
        assertEquals("§f§k§l§m§n§oX", parse("&k&l&m&n&oX", class_124.field_1068));
        assertEquals("§fa&rb", parse("a&rb", class_124.field_1068), "&r stays as typed");
        assertEquals("§f&zq&", parse("&zq&", class_124.field_1068), "unknown codes and a trailing & stay as typed");
        assertEquals("", parse(null, class_124.field_1068));
    }

    private static String parse(String raw, class_124 colour) {
        return Host.format(ColorTextParser.parse(raw, colour));
    }

    @Test
    void discordPushSendsTheTextWithoutCodes() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer hook = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        hook.createContext("/hook", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        hook.start();
        var config = AnnouncementMod.getConfig();
        try {
            config.discordWebhookUrl = "http://localhost:" + hook.getAddress().getPort() + "/hook";
            sendNowFromScreen("&6Sale", "&lBig &cdeals", true);
            JsonObject body = JsonParser.parseString(bodies.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
            JsonObject embed = body.getAsJsonArray("embeds").get(0).getAsJsonObject();
            assertEquals("Sale", embed.get("title").getAsString());
            assertEquals("Big deals", embed.get("description").getAsString());
            assertFalse(body.has("username"));

            config.discordWebhookUsername = "Herald";
            sendNowFromScreen("Again", "More", true);
            body = JsonParser.parseString(bodies.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
            assertEquals("Herald", body.get("username").getAsString());

            sendNowFromScreen("Quiet", "Not pushed", false);
            assertNull(bodies.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            hook.stop(0);
            config.discordWebhookUrl = "";
            config.discordWebhookUsername = "";
        }
    }

    @Test
    void editScreenShowsServerTimeAndTimeToFire() throws Exception {
        openList();
        run("press New");
        LocalDateTime target = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).plusDays(3).plusHours(2).plusMinutes(1);
        run("type 3 " + target.getYear());
        run("type 4 " + target.getMonthValue());
        run("type 5 " + target.getDayOfMonth());
        run("type 6 " + target.getHour());
        run("type 7 " + target.getMinute());
        String s = run("screen");
        Matcher m = Pattern.compile("§6Server Time§f: §f(.{19})§r   \\|   §6Fire§f: §f(.*)").matcher(s);
        assertTrue(m.find(), s);
        LocalDateTime shown = LocalDateTime.parse(m.group(1), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        assertTrue(Math.abs(Duration.between(shown, LocalDateTime.now()).getSeconds()) <= 3, "server time " + shown);
        assertTrue(m.group(2).matches("3d 2h [01]m"), m.group(2));
    }
}
