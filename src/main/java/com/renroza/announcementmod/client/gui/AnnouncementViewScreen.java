package com.renroza.announcementmod.client.gui;

import com.renroza.announcementmod.client.ServerClock;
import com.renroza.announcementmod.data.Announcement;

import java.time.LocalDateTime;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Read-only list for players who may not edit: each announcement's type, title and next fire
 * time, paged like the editor's list, and Close.
 */
public class AnnouncementViewScreen extends AnnouncementPagedScreen<Announcement> {

    private List<Announcement> announcements;

    public AnnouncementViewScreen(List<Announcement> announcements) {
        super(class_2561.method_43470("Announcements"));
        this.announcements = announcements;
    }

    /** Takes a fresh list and lays the screen out again, keeping the page when it still exists. */
    public void updateList(List<Announcement> announcements) {
        this.announcements = announcements;
        refresh();
    }

    @Override
    protected void method_25426() {
        layoutPage(announcements);
        method_37063(button("Close", this.field_22789 / 2 - 75, this.field_22790 - 30, 150, this::method_25419));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        drawFrame(context, announcements.isEmpty(), "No announcements.");
        int centerX = this.field_22789 / 2;
        LocalDateTime now = ServerClock.estimateNow();
        int y = TOP;
        for (Announcement a : shown) {
            context.method_27535(this.field_22793, AnnouncementListScreen.rowText(this.field_22793, a, now, ROW_WIDTH), centerX - ROW_WIDTH / 2, y + 6, 0xFFFFFF);
            y += ROW_H;
        }
    }
}
