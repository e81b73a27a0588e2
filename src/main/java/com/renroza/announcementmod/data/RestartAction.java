package com.renroza.announcementmod.data;

/**
 * This runs only for countdown types, at zero or on fireNow.
 */
public enum RestartAction {

	/** Nothing happens at zero. */
	NONE,

	/** Stops the server. */
	RUN_STOP,

	/** Runs an arbitrary server command when the timer hits zero. */
	CUSTOM_COMMAND
}
