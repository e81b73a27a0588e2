package com.renroza.announcementmod.data;

import java.util.UUID;

/**
 * One line of log.json: who did what to which announcement, and when.
 */
public class AnnouncementLogEntry {

	public String id = UUID.randomUUID().toString();
	public long epochSecond;
	public String playerName;
	/** "Created", "Edited", "Sent" or "Deleted". */
	public String action;
	public String title;
	public String message;

	public AnnouncementLogEntry(long epochSecond, String playerName, String action, String title, String message) {
		this.epochSecond = epochSecond;
		this.playerName = playerName;
		this.action = action;
		this.title = title;
		this.message = message;
	}
}
