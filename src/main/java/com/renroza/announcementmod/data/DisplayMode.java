package com.renroza.announcementmod.data;

/**
 * sendDisplay treats BOTH as CHAT plus TITLE.
 */
public enum DisplayMode {

	/** Plain chat message. */
	CHAT,

	/** Screen-center overlay title + subtitle (the classic "title card"). */
	TITLE,

	/** Both chat message and the on-screen title/subtitle. */
	BOTH
}
