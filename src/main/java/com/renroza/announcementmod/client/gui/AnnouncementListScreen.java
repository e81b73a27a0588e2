package com.renroza.announcementmod.client.gui;

import com.renroza.announcementmod.client.ServerClock;
import com.renroza.announcementmod.data.Announcement;
import com.renroza.announcementmod.data.AnnouncementLogEntry;
import com.renroza.announcementmod.data.AnnouncementManager;
import com.renroza.announcementmod.network.AnnouncementPayloads;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;

/**
 * The editor's list: each announcement with its type, title and next fire time, with Edit and
 * Delete per row and New, Log and Close below. Rows that don't fit go on further pages.
 */
public class AnnouncementListScreen extends class_437 {

    private static final DateTimeFormatter NEXT_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** Rows start below the title, one button high plus a gap; the bottom 64 px hold the paging and bottom rows. */
    static final int TOP = 34, ROW_H = 24, BOTTOM = 64;
    /** Row width: text on the left, two 50-wide buttons on the right. */
    private static final int ROW_WIDTH = 420;

    private List<Announcement> announcements;
    private List<AnnouncementLogEntry> log;
    private int page = 0;
    private int pageCount = 1;
    /** The announcements on this page, in row order, as laid out by the last init. */
    private final List<Announcement> shown = new ArrayList<>();

    public AnnouncementListScreen(List<Announcement> announcements, List<AnnouncementLogEntry> log) {
        super(class_2561.method_43470("Announcements"));
        this.announcements = announcements;
        this.log = log;
    }

    /**
     * Takes a fresh sync and lays the screen out again; the page is kept when it still exists.
     * A screen not yet shown is only given the data, and lays it out when opened.
     */
    public void updateData(List<Announcement> announcements, List<AnnouncementLogEntry> log) {
        this.announcements = announcements;
        this.log = log;
        if (this.field_22787 != null) method_41843();
    }

    @Override
    protected void method_25426() {
        int left = this.field_22789 / 2 - ROW_WIDTH / 2;
        int right = left + ROW_WIDTH;
        int perPage = rowsPerPage(this.field_22790);
        pageCount = Math.max(1, (announcements.size() + perPage - 1) / perPage);
        page = Math.min(page, pageCount - 1);
        shown.clear();
        shown.addAll(announcements.subList(page * perPage, Math.min(announcements.size(), (page + 1) * perPage)));

        int y = TOP;
        for (Announcement a : shown) {
            method_37063(button("Edit", right - 104, y, 50, () -> this.field_22787.method_1507(new AnnouncementEditScreen(this, a))));
            method_37063(button("Delete", right - 50, y, 50,
                    () -> ClientPlayNetworking.send(new AnnouncementPayloads.DeleteAnnouncementC2SPayload(a.id))));
            y += ROW_H;
        }

        // Prev and Next show only where there is a page to go to.
        if (page > 0) method_37063(button("Prev", left, this.field_22790 - 54, 60, () -> { page--; method_41843(); }));
        if (page < pageCount - 1) method_37063(button("Next", right - 60, this.field_22790 - 54, 60, () -> { page++; method_41843(); }));

        int bottom = this.field_22790 - 30;
        method_37063(button("New", left, bottom, 136, () -> this.field_22787.method_1507(new AnnouncementEditScreen(this, new Announcement()))));
        method_37063(button("Log", left + 142, bottom, 136, () -> this.field_22787.method_1507(new AnnouncementLogScreen(this, log))));
        method_37063(button("Close", right - 136, bottom, 136, this::method_25419));
    }

    static int rowsPerPage(int height) { return Math.max(1, (height - TOP - BOTTOM) / ROW_H); }

    static class_4185 button(String label, int x, int y, int width, Runnable onClick) {
        return class_4185.method_46430(class_2561.method_43470(label), b -> onClick.run())
                .method_46434(x, y, width, 20).method_46431();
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

    /** Cuts s to width, ending in "..." when cut. */
    static String trim(class_327 renderer, String s, int width) {
        if (renderer.method_1727(s) <= width) return s;
        while (!s.isEmpty() && renderer.method_1727(s + "...") > width) s = s.substring(0, s.length() - 1);
        return s + "...";
    }

    /** "Page 2/3" between Prev and Next, drawn only when there is more than one page. */
    static void drawPage(class_332 context, class_327 renderer, int page, int pageCount, int centerX, int y) {
        if (pageCount > 1) {
            context.method_27534(renderer, class_2561.method_43470("Page " + (page + 1) + "/" + pageCount).method_27692(class_124.field_1080), centerX, y, 0xAAAAAA);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        int centerX = this.field_22789 / 2;
        context.method_27534(this.field_22793, this.field_22785.method_27661().method_27692(class_124.field_1065), centerX, 12, 0xFFFFFF);
        if (announcements.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470("No announcements yet.").method_27692(class_124.field_1080), centerX, TOP + 6, 0xAAAAAA);
        }
        // One clock reading per frame, so every row counts from the same instant.
        LocalDateTime now = ServerClock.estimateNow();
        int y = TOP;
        for (Announcement a : shown) {
            context.method_27535(this.field_22793, rowText(this.field_22793, a, now, ROW_WIDTH - 112), centerX - ROW_WIDTH / 2, y + 6, 0xFFFFFF);
            y += ROW_H;
        }
        drawPage(context, this.field_22793, page, pageCount, centerX, this.field_22790 - 48);
    }

    @Override
    public boolean method_25421() { return false; }
}
