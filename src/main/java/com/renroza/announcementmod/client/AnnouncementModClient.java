/*
 * Client entry point that turns each SyncDataS2CPayload into UI. It decodes the announcements and
 * log from their JSON strings, re-anchors ServerClock, and queues the screen work on the client.
 * The editable flag picks the UI: editable data goes to the list and log screens, and read-only
 * data goes to the view screen. A screen already open is updated in place; a new one is opened
 * only when none of the matching screens is current.
 */
package com.renroza.announcementmod.client;

import com.google.gson.Gson;
import com.renroza.announcementmod.client.gui.AnnouncementListScreen;
import com.renroza.announcementmod.client.gui.AnnouncementLogScreen;
import com.renroza.announcementmod.client.gui.AnnouncementViewScreen;
import com.renroza.announcementmod.data.Announcement;
import com.renroza.announcementmod.data.AnnouncementLogEntry;
import com.renroza.announcementmod.network.AnnouncementPayloads;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public class AnnouncementModClient implements ClientModInitializer {

    private static final Gson GSON = new Gson();

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(AnnouncementPayloads.SyncDataS2CPayload.ID, (payload, context) -> {
            // Each JSON array is decoded into an array and wrapped with List.of, so the screens
            // receive unmodifiable lists.
            List<Announcement> announcements = List.of(GSON.fromJson(payload.announcementsJson(), Announcement[].class));
            List<AnnouncementLogEntry> log = List.of(GSON.fromJson(payload.logJson(), AnnouncementLogEntry[].class));
            boolean editable = payload.editable();
            // The clock is re-anchored before the UI task is queued, so screens built in that task
            // already see the new sync point.
            ServerClock.update(payload.serverEpochSecond());

            // Screen changes are queued through execute so that they run on the client's own
            // thread rather than inside the receiver.
            context.client().execute(() -> {
                class_310 client = class_310.method_1551();
                if (editable) {
                    // If the log view is currently on top, just refresh its data in place.
                    if (client.field_1755 instanceof AnnouncementLogScreen logScreen) {
                        logScreen.updateLog(log);
                        // Also refresh the parent list screen underneath (without switching away).
                        if (logScreen.getParentScreen() instanceof AnnouncementListScreen listScreen) {
                            listScreen.updateData(announcements, log);
                        }
                    } else if (client.field_1755 instanceof AnnouncementListScreen listScreen) {
                        listScreen.updateData(announcements, log);
                    } else {
                        client.method_1507(new AnnouncementListScreen(announcements, log));
                    }
                } else {
                    if (client.field_1755 instanceof AnnouncementViewScreen viewScreen) {
                        viewScreen.updateList(announcements);
                    } else {
                        client.method_1507(new AnnouncementViewScreen(announcements));
                    }
                }
            });
        });
    }
}
