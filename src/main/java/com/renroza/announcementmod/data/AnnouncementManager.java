package com.renroza.announcementmod.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.renroza.announcementmod.AnnouncementMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5894;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

public class AnnouncementManager {

	// Minute marks to blast out chat + titles when a scheduled time is this many minutes away.
	private static final int[] MAJOR_MARKS = { 60, 45, 30, 15, 10, 5, 1 };
	// Per-second actionbar countdown for the final minute.
	private static final int FINAL_COUNTDOWN_SECONDS = 60;

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static final int MAX_LOG_ENTRIES = 200;

	private final Path saveFile;
	private final Path logFile;
	private final List<Announcement> announcements = new ArrayList<>();
	private final List<AnnouncementLogEntry> log = new ArrayList<>();
	private int tickCounter = 0;
	// Epoch second of the first scheduling pass since load; a countdown target at or before it
	// passed while the server was down.
	private long firstPassEpochSecond = -1;

	public AnnouncementManager() {
		Path dir = FabricLoader.getInstance().getConfigDir().resolve("announcementmod");
		try {
			Files.createDirectories(dir);
		} catch (IOException e) {
			AnnouncementMod.LOGGER.error("Could not create config directory", e);
		}
		this.saveFile = dir.resolve("announcements.json");
		this.logFile = dir.resolve("log.json");
		load();
		loadLog();
	}

	// ---------- CRUD ----------

	public List<Announcement> getAll() {
		// This is the live list; changing it directly skips save().
		return announcements;
	}

	public Optional<Announcement> getById(String id) {
		return announcements.stream().filter(a -> a.id.equals(id)).findFirst();
	}

	public void add(Announcement a) {
		announcements.add(a);
		save();
	}

	public void update(Announcement a) {
		// Replaces by id, so the updated entry moves to the end of the list. An unknown id just
		// adds. The file is written twice.
		removeById(a.id);
		announcements.add(a);
		save();
	}

	public boolean removeById(String id) {
		boolean removed = announcements.removeIf(a -> a.id.equals(id));
		if (removed) save();
		return removed;
	}

	// ---------- Log ----------

	public List<AnnouncementLogEntry> getLog() {
		return log;
	}

	public void addLogEntry(String playerName, String action, String announcementTitle) {
		addLogEntry(playerName, action, announcementTitle, "");
	}

	public void addLogEntry(String playerName, String action, String announcementTitle, String announcementMessage) {
		// Newest first. The trim below drops the oldest entries from the end to keep at most 200.
		log.add(0, new AnnouncementLogEntry(
			System.currentTimeMillis() / 1000L,
			playerName,
			action,
			announcementTitle,
			announcementMessage
		));
		while (log.size() > MAX_LOG_ENTRIES) {
			log.remove(log.size() - 1);
		}
		saveLog();
	}

	public boolean removeLogEntry(String id) {
		boolean removed = log.removeIf(e -> e.id.equals(id));
		if (removed) saveLog();
		return removed;
	}

	public void loadLog() {
		log.clear();
		// With no file the list stays empty; a file holding JSON null is ignored the same way.
		if (!Files.exists(logFile)) return;
		try (Reader reader = Files.newBufferedReader(logFile, StandardCharsets.UTF_8)) {
			AnnouncementLogEntry[] loaded = GSON.fromJson(reader, AnnouncementLogEntry[].class);
			if (loaded != null) log.addAll(Arrays.asList(loaded));
		} catch (IOException | JsonParseException e) {
			AnnouncementMod.LOGGER.error("Failed to load log.json", e);
		}
	}

	public void saveLog() {
		try (Writer writer = Files.newBufferedWriter(logFile, StandardCharsets.UTF_8)) {
			GSON.toJson(log, writer);
		} catch (IOException e) {
			AnnouncementMod.LOGGER.error("Failed to save log.json", e);
		}
	}

	// ---------- Persistence ----------

	public void load() {
		announcements.clear();
		if (!Files.exists(saveFile)) return;
		try (Reader reader = Files.newBufferedReader(saveFile, StandardCharsets.UTF_8)) {
			Announcement[] loaded = GSON.fromJson(reader, Announcement[].class);
			if (loaded != null) {
				announcements.addAll(Arrays.asList(loaded));
			}
		} catch (IOException | JsonParseException e) {
			AnnouncementMod.LOGGER.error("Failed to load announcements.json", e);
		}
	}

	public void save() {
		try (Writer writer = Files.newBufferedWriter(saveFile, StandardCharsets.UTF_8)) {
			GSON.toJson(announcements, writer);
		} catch (IOException e) {
			AnnouncementMod.LOGGER.error("Failed to save announcements.json", e);
		}
	}

	// ---------- Scheduling tick ----------

	/** Evaluates every enabled announcement once per second. */
	public void tick(MinecraftServer server) {
		// Counts calls; the body only runs on every 20th call and then resets.
		tickCounter++;
		if (tickCounter < 20) return;
		tickCounter = 0;

		// Local wall-clock time, turned into epoch seconds with the system default zone everywhere
		// in this class.
		LocalDateTime now = LocalDateTime.now();
		if (firstPassEpochSecond < 0) firstPassEpochSecond = toEpochSecond(now);
		boolean dirty = false;

		// Iterates a copy so a command run from inside the loop may add or remove announcements
		// without disturbing the iteration.
		for (Announcement a : new ArrayList<>(announcements)) {
			if (!a.enabled) continue;
			dirty |= processOne(server, a, now);
		}

		if (dirty) save();
	}

	private boolean processOne(MinecraftServer server, Announcement a, LocalDateTime now) {
		boolean dirty = false;

		// Step 1 - make sure there is a current cycle to work toward.
		if (a.currentCycleEpochSecond < 0 || a.currentCycleEpochSecond <= a.lastCompletedEpochSecond
				|| (a.type.isCountdownType() && a.currentCycleEpochSecond <= firstPassEpochSecond)) {
			// A new cycle is chosen when none is set (negative) or the current one has completed.
			// Completion sets lastCompleted equal to current, so the next tick lands here. A
			// countdown whose target passed while the server was down is skipped, so its marks
			// and restart action don't all run right after boot.
			LocalDateTime next = computeNextOccurrence(a, now);
			if (next == null) {
				// One-shot that has passed - disable it.
				a.enabled = false;
				// Returning true makes tick() persist the disabled flag.
				return true;
			}
			a.currentCycleEpochSecond = toEpochSecond(next);
			a.firedMarks.clear();

			// Major marks already passed when the new cycle is picked count as fired,
			// so they are not all broadcast at once by the loop below.
			if (a.type.isCountdownType()) {
				// Example: a new cycle 20 minutes (1200 s) away marks 60, 45 and 30 as fired, so
				// only 15, 10, 5 and 1 are broadcast later.
				long secondsUntilNewCycle = a.currentCycleEpochSecond - toEpochSecond(now);
				for (int mark : MAJOR_MARKS) {
					if (secondsUntilNewCycle <= mark * 60L) {
						a.firedMarks.add(mark);
					}
				}
			}
			dirty = true;
		}

		long nowEpoch = toEpochSecond(now);
		// For an announcement this can be far below zero if the server was down past the target.
		// The completion branch below still fires exactly once, because it only checks <= 0 and the
		// 0 key.
		long secondsUntil = a.currentCycleEpochSecond - nowEpoch;

		if (a.type.isCountdownType()) {
			// Major-mark chat + title broadcasts.
			for (int mark : MAJOR_MARKS) {
				long threshold = mark * 60L;
				if (secondsUntil <= threshold && !a.firedMarks.contains(mark)) {
					broadcastCountdownMark(server, a, mark);
					a.firedMarks.add(mark);
					dirty = true;
				}
			}

			// Per-second actionbar during the final minute.
			if (secondsUntil <= FINAL_COUNTDOWN_SECONDS && secondsUntil >= 0) {
				int secondMark = (int) secondsUntil;
				// Use a negative marker range so these don't collide with MAJOR_MARKS entries.
				int key = -1000 - secondMark;
				// Seconds skipped between runs are never shown late; each second is shown at most
				// once per cycle.
				if (!a.firedMarks.contains(key)) {
					broadcastFinalCountdownSecond(server, a, secondMark);
					a.firedMarks.add(key);
					dirty = true;
				}
			}

			if (secondsUntil <= 0 && !a.firedMarks.contains(0)) {
				broadcastCountdownComplete(server, a);
				runRestartAction(server, a);
				a.firedMarks.add(0);
				// Makes the cycle count as done, so Step 1 computes the next occurrence on the
				// following second.
				a.lastCompletedEpochSecond = a.currentCycleEpochSecond;
				dirty = true;
			}
		} else {
			// ANNOUNCEMENT - fire once at occurrence time.
			if (secondsUntil <= 0 && !a.firedMarks.contains(0)) {
				broadcastFire(server, a);
				a.firedMarks.add(0);
				a.lastCompletedEpochSecond = a.currentCycleEpochSecond;
				dirty = true;
			}
		}

		return dirty;
	}

	// ---------- Next-occurrence calculation ----------

	public static LocalDateTime computeNextOccurrence(Announcement a, LocalDateTime now) {
		// Clamping keeps out-of-range stored values from making LocalDateTime.of throw.
		int hour = clampInt(a.hour, 0, 23);
		int minute = clampInt(a.minute, 0, 59);

		switch (a.repeat) {
			case NONE: {
				int month = clampInt(a.month, 1, 12);
				// An impossible day is pulled to the month end, e.g. 30 February becomes 28 or 29.
				int day = clampDayOfMonth(a.year, month, a.day);
				LocalDateTime target = LocalDateTime.of(a.year, month, day, hour, minute);
				return target.isAfter(now) ? target : null;
			}
			case DAILY: {
				LocalDateTime target = now.toLocalDate().atTime(hour, minute);
				// A target equal to now counts as passed, so a cycle that just completed is not
				// chosen again.
				if (!target.isAfter(now)) {
					target = target.plusDays(1);
				}
				return target;
			}
			case WEEKLY: {
				int todayValue = now.getDayOfWeek().getValue(); // 1=Mon .. 7=Sun, same as DayOfWeek
				// Example: dayOfWeek 1 (Monday) on a Wednesday (3) gives floorMod(-2, 7) = 5, so
				// next Monday.
				int diff = Math.floorMod(a.dayOfWeek - todayValue, 7);
				LocalDateTime target = now.toLocalDate().plusDays(diff).atTime(hour, minute);
				if (!target.isAfter(now)) {
					target = target.plusWeeks(1);
				}
				return target;
			}
			case MONTHLY: {
				YearMonth ym = YearMonth.from(now.toLocalDate());
				// The day is clamped per month, e.g. 31 becomes 30 in April. The clamp is redone
				// for the next month, so it returns to 31 in May.
				int clampedDay = clampInt(a.dayOfMonth, 1, ym.lengthOfMonth());
				LocalDateTime target = ym.atDay(clampedDay).atTime(hour, minute);
				if (!target.isAfter(now)) {
					ym = ym.plusMonths(1);
					clampedDay = clampInt(a.dayOfMonth, 1, ym.lengthOfMonth());
					target = ym.atDay(clampedDay).atTime(hour, minute);
				}
				return target;
			}
			case RANDOM: {
				// Pick one random time within the window for today; if it's already passed, pick tomorrow's.
				LocalDateTime todayTarget = randomTimeInWindow(a, now.toLocalDate());
				return todayTarget.isAfter(now) ? todayTarget : randomTimeInWindow(a, now.toLocalDate().plusDays(1));
			}
		}
		throw new IllegalArgumentException("Unknown repeat type");
	}

	private static LocalDateTime randomTimeInWindow(Announcement a, LocalDate date) {
		int startTotal = clampInt(a.randomStartHour, 0, 23) * 60 + clampInt(a.randomStartMinute, 0, 59);
		int endTotal = clampInt(a.randomEndHour, 0, 23) * 60 + clampInt(a.randomEndMinute, 0, 59);
		// An end before the start collapses the window to the start time.
		if (endTotal < startTotal) endTotal = startTotal;
		// Seed keyed to the announcement id + date so the pick is stable across restarts
		// within the same day but still varies day to day.
		long seed = (a.id == null ? 0L : a.id.hashCode()) * 31L + date.toEpochDay();
		Random rnd = new Random(seed);
		// The bound is inclusive of the end minute: 20:00 to 20:30 gives 31 possible minutes.
		int chosenTotal = startTotal + (endTotal > startTotal ? rnd.nextInt(endTotal - startTotal + 1) : 0);
		return date.atTime(chosenTotal / 60, chosenTotal % 60);
	}

	private static int clampInt(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	private static int clampDayOfMonth(int year, int month, int day) {
		int length;
		// YearMonth.of throws for an invalid year or month, so 31 is assumed then.
		try {
			length = YearMonth.of(year, month).lengthOfMonth();
		} catch (Exception e) {
			length = 31;
		}
		return clampInt(day, 1, length);
	}

	private static long toEpochSecond(LocalDateTime dt) {
		return dt.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	// ---------- Broadcasting ----------

	/** Chat + overlay title at a major time mark. Used for both RESTART and MAINTENANCE. */
	private void broadcastCountdownMark(MinecraftServer server, Announcement a, int minutesRemaining) {
		// 60 gives "1 Hour", 1 gives "1 Minute", and anything else gives "N Minutes".
		String unit = minutesRemaining == 60 ? "1 Hour" : minutesRemaining == 1 ? "1 Minute" : minutesRemaining + " Minutes";
		String titleRaw;
		String line;
		if (a.type == AnnouncementType.RESTART) {
			titleRaw = "World Restarting";
			line = "in " + unit;
		} else {
			titleRaw = a.title;
			line = unit + " Remaining Until " + a.type.countdownNoun();
		}
		class_2561 titleText = ColorTextParser.parse(titleRaw, colorOf(a.titleColor, class_124.field_1065));
		sendDisplay(server, a.displayMode, titleText, class_2561.method_43470(line).method_27692(class_124.field_1054));
		pushToDiscord(a, titleRaw, line);
	}

	/** Final "now" title/chat once the timer hits zero. */
	private void broadcastCountdownComplete(MinecraftServer server, Announcement a) {
		String titleRaw;
		String line;
		if (a.type == AnnouncementType.RESTART) {
			titleRaw = "World Restarting";
			line = "Now!";
		} else {
			titleRaw = !a.title.isEmpty() ? a.title : a.type.countdownNoun();
			line = a.type.countdownNoun() + " - happening now!";
		}
		class_2561 titleText = ColorTextParser.parse(titleRaw, colorOf(a.titleColor, class_124.field_1065));
		sendDisplay(server, a.displayMode, titleText, class_2561.method_43470(line).method_27692(class_124.field_1061));
		pushToDiscord(a, titleRaw, line);
	}

	/** Per-second actionbar countdown for the final minute. Works for both types. */
	private void broadcastFinalCountdownSecond(MinecraftServer server, Announcement a, int secondsRemaining) {
		String noun = a.type == AnnouncementType.RESTART ? "World Restarting" : a.type.countdownNoun();
		String text = secondsRemaining <= 0
				? noun + " NOW"
				: noun + " in " + secondsRemaining + "s";
		class_2561 actionBar = class_2561.method_43470(text).method_27692(secondsRemaining <= 10 ? class_124.field_1061 : class_124.field_1054);
		// This countdown is sent to every player regardless of displayMode.
		for (class_3222 player : server.method_3760().method_14571()) {
			player.field_13987.method_14364(new class_5894(actionBar));
		}
	}

	/** "Now" — forcefully fire the scheduled event immediately, outside of its normal timing. */
	public void fireNow(MinecraftServer server, Announcement a) {
		// Does not touch firedMarks, lastCompleted or the save file, so the scheduled cycle still
		// fires on time.
		broadcastFire(server, a);
		if (a.type.isCountdownType()) {
			runRestartAction(server, a);
		}
	}

	private void broadcastFire(MinecraftServer server, Announcement a) {
		String titleRaw = a.title.isEmpty() ? a.type.countdownNoun() : a.title;
		class_2561 titleText = ColorTextParser.parse(titleRaw, colorOf(a.titleColor, class_124.field_1065));
		class_2561 messageText = ColorTextParser.parse(a.message, colorOf(a.messageColor, class_124.field_1068));
		sendDisplay(server, a.displayMode, titleText, messageText);
		pushToDiscord(a, titleRaw, a.message);
	}

	private void pushToDiscord(Announcement a, String title, String message) {
		// Both a per-announcement opt-out and a blank shared URL skip the push.
		if (!a.discordPush) return;
		AnnouncementModConfig config = AnnouncementMod.getConfig();
		if (config.discordWebhookUrl == null || config.discordWebhookUrl.isBlank()) return;
		DiscordNotifier.send(
				config.discordWebhookUrl,
				title,
				message,
				config.discordWebhookUsername,
				config.discordWebhookAvatarUrl
		);
	}

	private static class_124 colorOf(String name, class_124 fallback) {
		// A blank or unknown name, or a lookup that throws, all give the fallback.
		if (name == null || name.isBlank()) return fallback;
		try {
			class_124 f = class_124.method_533(name);
			return f != null ? f : fallback;
		} catch (Exception e) {
			return fallback;
		}
	}

	/** Bracketed brand prefix for chat lines. */
	private static class_2561 brandPrefix() {
		// Read from config; falls back to the default brand if config isn't loaded yet.
		String brandName = AnnouncementMod.getConfig() != null ? AnnouncementMod.getConfig().brandName : "Brightvale";
		return class_2561.method_43470("[").method_27692(class_124.field_1080)
				.method_10852(class_2561.method_43470(brandName).method_27692(class_124.field_1065))
				.method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1080));
	}

	private void sendDisplay(MinecraftServer server, DisplayMode mode, class_2561 title, class_2561 subtitleOrMessage) {
		// A mode that is neither value sends nothing.
		boolean chat = mode == DisplayMode.CHAT || mode == DisplayMode.BOTH;
		boolean titleCard = mode == DisplayMode.TITLE || mode == DisplayMode.BOTH;

		if (chat) {
			class_2561 chatLine = class_2561.method_43470("")
					.method_10852(brandPrefix())
					.method_10852(title.method_27661())
					.method_10852(class_2561.method_43470(" - "))
					.method_10852(subtitleOrMessage.method_27661());
			server.method_3760().method_43514(chatLine, false);
		}

		if (titleCard) {
			for (class_3222 player : server.method_3760().method_14571()) {
				player.field_13987.method_14364(new class_5905(5, 60, 10));
				player.field_13987.method_14364(new class_5904(title));
				player.field_13987.method_14364(new class_5903(subtitleOrMessage));
			}
		}
	}

	// ---------- Restart actions ----------

	private void runRestartAction(MinecraftServer server, Announcement a) {
		switch (a.restartAction) {
			case NONE -> {
				// Nothing to do - the warnings were just broadcast.
			}
			case RUN_STOP -> server.method_3747(false);
			case CUSTOM_COMMAND -> {
				// A null or blank command does nothing at zero.
				if (a.customCommand != null && !a.customCommand.isBlank()) {
					server.method_3734().method_44252(server.method_3739(), a.customCommand);
				}
			}
		}
	}
}
