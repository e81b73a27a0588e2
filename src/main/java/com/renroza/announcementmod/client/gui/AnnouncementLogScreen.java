package com.renroza.announcementmod.client.gui;

import com.renroza.announcementmod.data.AnnouncementLogEntry;
import com.renroza.announcementmod.network.AnnouncementPayloads;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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
public class AnnouncementLogScreen extends class_437 {

    private static final DateTimeFormatter WHEN_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    private static final int ROW_WIDTH = 420;

    private final class_437 parent;
    private List<AnnouncementLogEntry> entries;
    private int page = 0;
    private int pageCount = 1;
    private final List<AnnouncementLogEntry> shown = new ArrayList<>();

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
        if (this.field_22787 != null) method_41843();
    }

    @Override
    protected void method_25426() {
        int left = this.field_22789 / 2 - ROW_WIDTH / 2;
        int right = left + ROW_WIDTH;
        int perPage = AnnouncementListScreen.rowsPerPage(this.field_22790);
        pageCount = Math.max(1, (entries.size() + perPage - 1) / perPage);
        page = Math.min(page, pageCount - 1);
        shown.clear();
        shown.addAll(entries.subList(page * perPage, Math.min(entries.size(), (page + 1) * perPage)));

        int y = AnnouncementListScreen.TOP;
        for (AnnouncementLogEntry e : shown) {
            method_37063(AnnouncementListScreen.button("Delete", right - 50, y, 50,
                    () -> ClientPlayNetworking.send(new AnnouncementPayloads.DeleteLogEntryC2SPayload(e.id))));
            y += AnnouncementListScreen.ROW_H;
        }
        if (page > 0) method_37063(AnnouncementListScreen.button("Prev", left, this.field_22790 - 54, 60, () -> { page--; method_41843(); }));
        if (page < pageCount - 1) method_37063(AnnouncementListScreen.button("Next", right - 60, this.field_22790 - 54, 60, () -> { page++; method_41843(); }));
        method_37063(AnnouncementListScreen.button("Back", this.field_22789 / 2 - 75, this.field_22790 - 30, 150, this::method_25419));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        int centerX = this.field_22789 / 2;
        context.method_27534(this.field_22793, this.field_22785.method_27661().method_27692(class_124.field_1065), centerX, 12, 0xFFFFFF);
        if (entries.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470("The log is empty.").method_27692(class_124.field_1080), centerX, AnnouncementListScreen.TOP + 6, 0xAAAAAA);
        }
        int y = AnnouncementListScreen.TOP;
        for (AnnouncementLogEntry e : shown) {
            String when = WHEN_FMT.format(Instant.ofEpochSecond(e.epochSecond)) + "  ";
            String who = e.playerName + "  ", what = e.action + "  ";
            String title = AnnouncementListScreen.trim(this.field_22793, e.title == null ? "" : e.title,
                    ROW_WIDTH - 56 - this.field_22793.method_1727(when + who + what));
            context.method_27535(this.field_22793,
                    class_2561.method_43470(when).method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470(who).method_27692(class_124.field_1065))
                            .method_10852(class_2561.method_43470(what + title).method_27692(class_124.field_1068)),
                    centerX - ROW_WIDTH / 2, y + 6, 0xFFFFFF);
            y += AnnouncementListScreen.ROW_H;
        }
        AnnouncementListScreen.drawPage(context, this.field_22793, page, pageCount, centerX, this.field_22790 - 48);
    }

    @Override
    public boolean method_25421() { return false; }

    /** Goes back to the parent, like Back. */
    @Override
    public void method_25419() { this.field_22787.method_1507(parent); }
}
