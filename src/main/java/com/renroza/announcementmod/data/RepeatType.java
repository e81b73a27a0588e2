package com.renroza.announcementmod.data;

/**
 * NONE is the only type with no next occurrence once past; the manager then disables the
 * announcement.
 */
public enum RepeatType {

	/** Fires once at the specified date/time. */
	NONE,

	/** Fires every day at the specified time. */
	DAILY,

	/** Fires every week on the specified day + time. */
	WEEKLY,

	/** Fires every month on the specified day-of-month + time. */
	MONTHLY,

	/** Each day fires at one random time picked within a daily window. */
	RANDOM
}
