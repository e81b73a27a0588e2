package com.renroza.announcementmod.client;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Keeps a locally-ticking estimate of the server's wall-clock time, re-anchored
 * every time the server sends us fresh data.
 */
public final class ServerClock {

    /**
     * -1 means "never synced", and isKnown depends on it, so a real server epoch second is always
     * 0 or more.
     */
    private static long lastServerEpochSecond = -1;
    private static long lastSyncClientMillis = -1;

    private ServerClock() {}

    public static void update(long serverEpochSecond) {
        lastServerEpochSecond = serverEpochSecond;
        lastSyncClientMillis = System.currentTimeMillis();
    }

    public static boolean isKnown() {
        return lastServerEpochSecond >= 0;
    }

    /**
     * Estimates the server's current time based on the last sync point and how
     * long the client has been ticking since then, interpreted as UTC wall-clock
     * time. Falls back to the local clock if no sync has happened yet.
     */
    public static LocalDateTime estimateNow() {
        // Before the first sync this is local-zone time, while synced values are UTC, so the two
        // can differ by the client's offset.
        if (!isKnown()) return LocalDateTime.now();
        // Whole seconds only: 2,999 ms since the sync adds 2 s.
        long elapsedSeconds = (System.currentTimeMillis() - lastSyncClientMillis) / 1000L;
        return LocalDateTime.ofEpochSecond(lastServerEpochSecond + elapsedSeconds, 0, ZoneOffset.UTC);
    }
}
