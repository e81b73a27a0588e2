package com.renroza.announcementmod.network;

import com.renroza.announcementmod.AnnouncementMod;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The mod's packets. Announcements travel as JSON strings, so the GUI and the server share one
 * Gson shape and no per-field codec.
 */
public final class AnnouncementPayloads {

    private AnnouncementPayloads() {}

    private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
        return new class_8710.class_9154<>(class_2960.method_60655(AnnouncementMod.MOD_ID, path));
    }

    /**
     * The most characters of each JSON string in the sync. The log alone keeps 200 entries, past
     * the 32767 of a plain string; two strings this long stay within the game's 1 MiB limit for a
     * server-to-client payload.
     */
    private static final int SYNC_JSON_MAX_LENGTH = 262144;

    /** Server to client: everything the screens show, whether the player may edit, and the server's clock. */
    public record SyncDataS2CPayload(String announcementsJson, String logJson, boolean editable, long serverEpochSecond) implements class_8710 {
        public static final class_8710.class_9154<SyncDataS2CPayload> ID = id("sync_data");
        public static final class_9139<class_9129, SyncDataS2CPayload> CODEC = class_9139.method_56905(
                class_9135.method_56364(SYNC_JSON_MAX_LENGTH), SyncDataS2CPayload::announcementsJson,
                class_9135.method_56364(SYNC_JSON_MAX_LENGTH), SyncDataS2CPayload::logJson,
                class_9135.field_48547, SyncDataS2CPayload::editable,
                class_9135.field_48551, SyncDataS2CPayload::serverEpochSecond,
                SyncDataS2CPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client to server: fire this announcement at once, without storing it. */
    public record SendNowC2SPayload(String announcementJson) implements class_8710 {
        public static final class_8710.class_9154<SendNowC2SPayload> ID = id("send_now");
        public static final class_9139<class_9129, SendNowC2SPayload> CODEC = class_9139.method_56434(
                class_9135.field_48554, SendNowC2SPayload::announcementJson, SendNowC2SPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client to server: add or update this announcement. */
    public record SaveAnnouncementC2SPayload(String announcementJson) implements class_8710 {
        public static final class_8710.class_9154<SaveAnnouncementC2SPayload> ID = id("save_announcement");
        public static final class_9139<class_9129, SaveAnnouncementC2SPayload> CODEC = class_9139.method_56434(
                class_9135.field_48554, SaveAnnouncementC2SPayload::announcementJson, SaveAnnouncementC2SPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client to server: delete the announcement with this id. */
    public record DeleteAnnouncementC2SPayload(String id) implements class_8710 {
        public static final class_8710.class_9154<DeleteAnnouncementC2SPayload> ID = AnnouncementPayloads.id("delete_announcement");
        public static final class_9139<class_9129, DeleteAnnouncementC2SPayload> CODEC = class_9139.method_56434(
                class_9135.field_48554, DeleteAnnouncementC2SPayload::id, DeleteAnnouncementC2SPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client to server: delete the log entry with this id. */
    public record DeleteLogEntryC2SPayload(String id) implements class_8710 {
        public static final class_8710.class_9154<DeleteLogEntryC2SPayload> ID = AnnouncementPayloads.id("delete_log_entry");
        public static final class_9139<class_9129, DeleteLogEntryC2SPayload> CODEC = class_9139.method_56434(
                class_9135.field_48554, DeleteLogEntryC2SPayload::id, DeleteLogEntryC2SPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }
}
