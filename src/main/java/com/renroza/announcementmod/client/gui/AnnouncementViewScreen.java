package com.renroza.announcementmod.client.gui;

import com.renroza.announcementmod.client.ServerClock;
import com.renroza.announcementmod.data.Announcement;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Read-only list for players who may not edit: each announcement's type, title and next fire
 * time, paged like the editor's list, and Close.
 */
public class AnnouncementViewScreen extends class_437 {

    private static final int ROW_WIDTH = 420;

    private List<Announcement> announcements;
    private int page = 0;
    private int pageCount = 1;
    private final List<Announcement> shown = new ArrayList<>();

    public AnnouncementViewScreen(List<Announcement> announcements) {
        super(class_2561.method_43470("Announcements"));
        this.announcements = announcements;
    }

    /** Takes a fresh list and lays the screen out again, keeping the page when it still exists. */
    public void updateList(List<Announcement> announcements) {
        this.announcements = announcements;
        if (this.field_22787 != null) method_41843();
    }

    @Override
    protected void method_25426() {
        int left = this.field_22789 / 2 - ROW_WIDTH / 2;
        int perPage = AnnouncementListScreen.rowsPerPage(this.field_22790);
        pageCount = Math.max(1, (announcements.size() + perPage - 1) / perPage);
        page = Math.min(page, pageCount - 1);
        shown.clear();
        shown.addAll(announcements.subList(page * perPage, Math.min(announcements.size(), (page + 1) * perPage)));

        if (page > 0) method_37063(AnnouncementListScreen.button("Prev", left, this.field_22790 - 54, 60, () -> { page--; method_41843(); }));
        if (page < pageCount - 1) method_37063(AnnouncementListScreen.button("Next", left + ROW_WIDTH - 60, this.field_22790 - 54, 60, () -> { page++; method_41843(); }));
        method_37063(AnnouncementListScreen.button("Close", this.field_22789 / 2 - 75, this.field_22790 - 30, 150, this::method_25419));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        int centerX = this.field_22789 / 2;
        context.method_27534(this.field_22793, this.field_22785.method_27661().method_27692(class_124.field_1065), centerX, 12, 0xFFFFFF);
        if (announcements.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470("No announcements.").method_27692(class_124.field_1080), centerX, AnnouncementListScreen.TOP + 6, 0xAAAAAA);
        }
        LocalDateTime now = ServerClock.estimateNow();
        int y = AnnouncementListScreen.TOP;
        for (Announcement a : shown) {
            context.method_27535(this.field_22793, AnnouncementListScreen.rowText(this.field_22793, a, now, ROW_WIDTH), centerX - ROW_WIDTH / 2, y + 6, 0xFFFFFF);
            y += AnnouncementListScreen.ROW_H;
        }
        AnnouncementListScreen.drawPage(context, this.field_22793, page, pageCount, centerX, this.field_22790 - 48);
    }

    @Override
    public boolean method_25421() { return false; }
}
