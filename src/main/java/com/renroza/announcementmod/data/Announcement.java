package com.renroza.announcementmod.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * One scheduled announcement or countdown, stored in announcements.json and sent to the client as
 * JSON. The defaults make a new one valid as it stands.
 */
public class Announcement {

	public String id = UUID.randomUUID().toString();
	public AnnouncementType type = AnnouncementType.ANNOUNCEMENT;
	public String title = "";
	public String message = "";
	/** Formatting constant names, e.g. "GOLD". */
	public String titleColor = "GOLD";
	public String messageColor = "WHITE";
	public DisplayMode displayMode = DisplayMode.CHAT;
	public boolean discordPush = false;

	public RepeatType repeat = RepeatType.NONE;
	/** Year 0 counts as unset; the edit screen fills in today's date. */
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	/** 1 = Monday .. 7 = Sunday. */
	public int dayOfWeek = 1;
	public int dayOfMonth = 1;
	public int randomStartHour;
	public int randomStartMinute;
	public int randomEndHour;
	public int randomEndMinute;

	public RestartAction restartAction = RestartAction.NONE;
	public String customCommand = "";
	public boolean enabled = true;

	// Schedule state: the cycle being worked toward (-1 = none yet), the last one completed, and
	// the marks already broadcast in the current cycle.
	public long currentCycleEpochSecond = -1;
	public long lastCompletedEpochSecond;
	public Set<Integer> firedMarks = new HashSet<>();
}
