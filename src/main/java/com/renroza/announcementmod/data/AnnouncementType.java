package com.renroza.announcementmod.data;

public enum AnnouncementType {

	/** A normal scheduled event - fires once at the scheduled time. */
	ANNOUNCEMENT,

	/** Counts down to a restart at the scheduled time. */
	RESTART,

	/** Counts down to planned maintenance at the scheduled time. */
	MAINTENANCE;

	/** Human-readable noun used inside broadcast messages, e.g. "World Restart". */
	public String countdownNoun() {
		return switch (this) {
			case RESTART -> "World Restart";
			case MAINTENANCE -> "World Maintenance";
			// ANNOUNCEMENT uses "Event", including as the title when an announcement's own title
			// is empty.
			default -> "Event";
		};
	}

	/**
	 * Only these two types get minute marks, the final-minute countdown and the restart action at
	 * zero.
	 */
	public boolean isCountdownType() {
		return this == RESTART || this == MAINTENANCE;
	}
}
