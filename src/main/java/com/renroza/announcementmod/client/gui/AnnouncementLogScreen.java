package com.renroza.announcementmod.client.gui;

import com.renroza.announcementmod.data.AnnouncementLogEntry;
import com.renroza.announcementmod.network.AnnouncementPayloads;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The log, newest first as the server keeps it: when (in this client's time zone), who, what and
 * which title, with Delete per entry. Back returns to the list it was opened from.
 */
public class AnnouncementLogScreen extends AnnouncementPagedScreen<AnnouncementLogEntry> {

    private static final DateTimeFormatter WHEN_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private final class_437 parent;
    private List<AnnouncementLogEntry> entries;

    public AnnouncementLogScreen(class_437 parent, List<AnnouncementLogEntry> entries) {
        super(class_2561.method_43470("Announcement Log"));
        this.parent = parent;
        this.entries = entries;
    }

    /** The screen Back returns to. */
    public class_437 getParentScreen() { return parent; }

    /** Takes a fresh log and lays the screen out again, keeping the page when it still exists. */
    public void updateLog(List<AnnouncementLogEntry> entries) {
        this.entries = entries;
        refresh();
    }

    @Override
    protected void method_25426() {
        int left = this.field_22789 / 2 - ROW_WIDTH / 2;
        int right = left + ROW_WIDTH;
        layoutPage(entries);
        int y = TOP;
        for (AnnouncementLogEntry e : shown) {
            method_37063(button("Delete", right - 50, y, 50,
                    () -> ClientPlayNetworking.send(new AnnouncementPayloads.DeleteLogEntryC2SPayload(e.id))));
            y += ROW_H;
        }
        method_37063(button("Back", this.field_22789 / 2 - 75, this.field_22790 - 30, 150, this::method_25419));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        drawFrame(context, entries.isEmpty(), "The log is empty.");
        int centerX = this.field_22789 / 2;
        int y = TOP;
        for (AnnouncementLogEntry e : shown) {
            String when = WHEN_FMT.format(Instant.ofEpochSecond(e.epochSecond)) + "  ";
            String who = e.playerName + "  ", what = e.action + "  ";
            String title = trim(this.field_22793, e.title == null ? "" : e.title,
                    ROW_WIDTH - 56 - this.field_22793.method_1727(when + who + what));
            context.method_27535(this.field_22793,
                    class_2561.method_43470(when).method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470(who).method_27692(class_124.field_1065))
                            .method_10852(class_2561.method_43470(what + title).method_27692(class_124.field_1068)),
                    centerX - ROW_WIDTH / 2, y + 6, 0xFFFFFF);
            y += ROW_H;
        }
    }

    /** Goes back to the parent, like Back. */
    @Override
    public void method_25419() { this.field_22787.method_1507(parent); }
}
