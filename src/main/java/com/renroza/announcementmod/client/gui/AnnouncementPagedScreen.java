package com.renroza.announcementmod.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The list, log and view screens: a title, then one row per item in pages of as many rows as fit,
 * with Prev and Next only where there is a page to go to.
 */
abstract class AnnouncementPagedScreen<T> extends class_437 {

    /** Rows start below the title, one button high plus a gap; the bottom 64 px hold the paging and bottom rows. */
    static final int TOP = 34, ROW_H = 24, BOTTOM = 64;
    /** Row width: text on the left, buttons on the right. */
    static final int ROW_WIDTH = 420;

    private int page = 0;
    private int pageCount = 1;
    /** The items on this page, in row order, as laid out by the last init. */
    protected final List<T> shown = new ArrayList<>();

    protected AnnouncementPagedScreen(class_2561 title) {
        super(title);
    }

    /** Lays the screen out again for fresh data; a screen not yet shown lays it out when opened. */
    protected void refresh() {
        if (this.field_22787 != null) method_41843();
    }

    /** Picks this page's items, keeping the page while it still exists, and adds Prev and Next. */
    protected void layoutPage(List<T> items) {
        int left = this.field_22789 / 2 - ROW_WIDTH / 2;
        int perPage = Math.max(1, (this.field_22790 - TOP - BOTTOM) / ROW_H);
        pageCount = Math.max(1, (items.size() + perPage - 1) / perPage);
        page = Math.min(page, pageCount - 1);
        shown.clear();
        shown.addAll(items.subList(page * perPage, Math.min(items.size(), (page + 1) * perPage)));
        if (page > 0) method_37063(button("Prev", left, this.field_22790 - 54, 60, () -> { page--; method_41843(); }));
        if (page < pageCount - 1) method_37063(button("Next", left + ROW_WIDTH - 60, this.field_22790 - 54, 60, () -> { page++; method_41843(); }));
    }

    /** The title, a note when there are no items, and "Page 2/3" when there is more than one page. */
    protected void drawFrame(class_332 context, boolean empty, String emptyNote) {
        int centerX = this.field_22789 / 2;
        context.method_27534(this.field_22793, this.field_22785.method_27661().method_27692(class_124.field_1065), centerX, 12, 0xFFFFFF);
        if (empty) {
            context.method_27534(this.field_22793, class_2561.method_43470(emptyNote).method_27692(class_124.field_1080), centerX, TOP + 6, 0xAAAAAA);
        }
        if (pageCount > 1) {
            context.method_27534(this.field_22793, class_2561.method_43470("Page " + (page + 1) + "/" + pageCount).method_27692(class_124.field_1080), centerX, this.field_22790 - 48, 0xAAAAAA);
        }
    }

    static class_4185 button(String label, int x, int y, int width, Runnable onClick) {
        return class_4185.method_46430(class_2561.method_43470(label), b -> onClick.run())
                .method_46434(x, y, width, 20).method_46431();
    }

    /** Cuts s to width, ending in "..." when cut. */
    static String trim(class_327 renderer, String s, int width) {
        if (renderer.method_1727(s) <= width) return s;
        while (!s.isEmpty() && renderer.method_1727(s + "...") > width) s = s.substring(0, s.length() - 1);
        return s + "...";
    }

    @Override
    public boolean method_25421() { return false; }
}
