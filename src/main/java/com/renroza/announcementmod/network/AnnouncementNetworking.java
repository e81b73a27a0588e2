package com.renroza.announcementmod.network;

import com.google.gson.Gson;
import com.renroza.announcementmod.AnnouncementMod;
import com.renroza.announcementmod.data.Announcement;
import com.renroza.announcementmod.data.AnnouncementManager;
import com.renroza.announcementmod.network.AnnouncementPayloads.DeleteAnnouncementC2SPayload;
import com.renroza.announcementmod.network.AnnouncementPayloads.DeleteLogEntryC2SPayload;
import com.renroza.announcementmod.network.AnnouncementPayloads.SaveAnnouncementC2SPayload;
import com.renroza.announcementmod.network.AnnouncementPayloads.SendNowC2SPayload;
import com.renroza.announcementmod.network.AnnouncementPayloads.SyncDataS2CPayload;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Registers the payload types and the server's receivers, and sends the sync that opens or
 * refreshes the client's screens.
 */
public final class AnnouncementNetworking {

    private static final Gson GSON = new Gson();
    /** The permission level that may edit, send and delete. */
    private static final int EDIT_LEVEL = 2;

    private AnnouncementNetworking() {}

    public static void registerPayloadTypes() {
        PayloadTypeRegistry.playS2C().register(SyncDataS2CPayload.ID, SyncDataS2CPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SendNowC2SPayload.ID, SendNowC2SPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SaveAnnouncementC2SPayload.ID, SaveAnnouncementC2SPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DeleteAnnouncementC2SPayload.ID, DeleteAnnouncementC2SPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DeleteLogEntryC2SPayload.ID, DeleteLogEntryC2SPayload.CODEC);
    }

    /** Each receiver acts only for a player who may edit, then sends that player a fresh sync. */
    public static void registerServerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(SaveAnnouncementC2SPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            if (!canEdit(player)) return;
            Announcement a = GSON.fromJson(payload.announcementJson(), Announcement.class);
            // A fresh schedule state, so the edited time counts from now on.
            a.currentCycleEpochSecond = -1;
            a.lastCompletedEpochSecond = 0;
            a.firedMarks.clear();
            a.enabled = true;
            AnnouncementManager manager = AnnouncementMod.getManager();
            boolean existed = manager.getById(a.id).isPresent();
            if (existed) {
                manager.update(a);
            } else {
                manager.add(a);
            }
            manager.addLogEntry(player.method_7334().getName(), existed ? "Edited" : "Created", a.title, a.message);
            sendSync(player);
        });

        ServerPlayNetworking.registerGlobalReceiver(SendNowC2SPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            if (!canEdit(player)) return;
            Announcement a = GSON.fromJson(payload.announcementJson(), Announcement.class);
            AnnouncementMod.getManager().fireNow(context.server(), a);
            AnnouncementMod.getManager().addLogEntry(player.method_7334().getName(), "Sent", a.title, a.message);
            sendSync(player);
        });

        ServerPlayNetworking.registerGlobalReceiver(DeleteAnnouncementC2SPayload.ID, (payload, context) -> {
            if (!canEdit(context.player())) return;
            AnnouncementManager manager = AnnouncementMod.getManager();
            manager.getById(payload.id()).ifPresent(a -> {
                manager.removeById(a.id);
                manager.addLogEntry(context.player().method_7334().getName(), "Deleted", a.title);
            });
            sendSync(context.player());
        });

        ServerPlayNetworking.registerGlobalReceiver(DeleteLogEntryC2SPayload.ID, (payload, context) -> {
            if (!canEdit(context.player())) return;
            AnnouncementMod.getManager().removeLogEntry(payload.id());
            sendSync(context.player());
        });
    }

    /**
     * The server's local wall clock is sent read as UTC, since ServerClock turns it back with UTC
     * and the manager schedules in local time.
     */
    public static void sendSync(class_3222 player) {
        AnnouncementManager manager = AnnouncementMod.getManager();
        ServerPlayNetworking.send(player, new SyncDataS2CPayload(
                GSON.toJson(manager.getAll()),
                GSON.toJson(manager.getLog()),
                canEdit(player),
                LocalDateTime.now().toEpochSecond(ZoneOffset.UTC)));
    }

    private static boolean canEdit(class_3222 player) {
        return player.method_5687(EDIT_LEVEL);
    }
}
