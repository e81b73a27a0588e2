package com.renroza.announcementmod.client.gui;

import com.renroza.announcementmod.client.ServerClock;
import com.renroza.announcementmod.data.Announcement;
import com.renroza.announcementmod.data.AnnouncementLogEntry;
import com.renroza.announcementmod.data.AnnouncementManager;
import com.renroza.announcementmod.network.AnnouncementPayloads;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

/**
 * The editor's list: each announcement with its type, title and next fire time, with Edit and
 * Delete per row and New, Log and Close below. Rows that don't fit go on further pages.
 */
public class AnnouncementListScreen extends AnnouncementPagedScreen<Announcement> {

    private static final DateTimeFormatter NEXT_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private List<Announcement> announcements;
    private List<AnnouncementLogEntry> log;

    public AnnouncementListScreen(List<Announcement> announcements, List<AnnouncementLogEntry> log) {
        super(class_2561.method_43470("Announcements"));
        this.announcements = announcements;
        this.log = log;
    }

    /** Takes a fresh sync and lays the screen out again; the page is kept when it still exists. */
    public void updateData(List<Announcement> announcements, List<AnnouncementLogEntry> log) {
        this.announcements = announcements;
        this.log = log;
        refresh();
    }

    @Override
    protected void method_25426() {
        int left = this.field_22789 / 2 - ROW_WIDTH / 2;
        int right = left + ROW_WIDTH;
        layoutPage(announcements);
        int y = TOP;
        for (Announcement a : shown) {
            method_37063(button("Edit", right - 104, y, 50, () -> this.field_22787.method_1507(new AnnouncementEditScreen(this, a))));
            method_37063(button("Delete", right - 50, y, 50,
                    () -> ClientPlayNetworking.send(new AnnouncementPayloads.DeleteAnnouncementC2SPayload(a.id))));
            y += ROW_H;
        }

        int bottom = this.field_22790 - 30;
        method_37063(button("New", left, bottom, 136, () -> this.field_22787.method_1507(new AnnouncementEditScreen(this, new Announcement()))));
        method_37063(button("Log", left + 142, bottom, 136, () -> this.field_22787.method_1507(new AnnouncementLogScreen(this, log))));
        method_37063(button("Close", right - 136, bottom, 136, this::method_25419));
    }

    /**
     * "Announcement  Title  Next: 2025-06-01 18:00", or "off" for a disabled one and "no upcoming"
     * when nothing is left to fire; the title is cut so the line fits maxWidth.
     */
    static class_5250 rowText(class_327 renderer, Announcement a, LocalDateTime now, int maxWidth) {
        String type = a.type.name().charAt(0) + a.type.name().substring(1).toLowerCase(Locale.ROOT);
        String when = "off";
        if (a.enabled) {
            LocalDateTime next = AnnouncementManager.computeNextOccurrence(a, now);
            when = next == null ? "no upcoming" : "Next: " + NEXT_FMT.format(next);
        }
        String title = a.title == null || a.title.isEmpty() ? "(no title)" : a.title;
        title = trim(renderer, title, maxWidth - renderer.method_1727(type + "    " + when));
        return class_2561.method_43470(type + "  ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(title).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("  " + when).method_27692(class_124.field_1080));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        drawFrame(context, announcements.isEmpty(), "No announcements yet.");
        int centerX = this.field_22789 / 2;
        // One clock reading per frame, so every row counts from the same instant.
        LocalDateTime now = ServerClock.estimateNow();
        int y = TOP;
        for (Announcement a : shown) {
            context.method_27535(this.field_22793, rowText(this.field_22793, a, now, ROW_WIDTH - 112), centerX - ROW_WIDTH / 2, y + 6, 0xFFFFFF);
            y += ROW_H;
        }
    }
}
