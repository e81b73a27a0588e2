/*
 * Editing form for one announcement, working on a JSON deep copy so the source stays unchanged
 * until the server accepts a save. method_25426 builds the widgets from the copy's type, repeat,
 * restart action and sendModeNow; each cycle button changes the copy and then calls method_41843,
 * and text fields write into the copy as they change. The render method draws labels at positions
 * recorded during layout, plus the estimated server time and a countdown from
 * AnnouncementManager.computeNextOccurrence. save serialises the copy into either the send-now
 * payload or the save payload and returns to the parent screen.
 */
package com.renroza.announcementmod.client.gui;

import com.google.gson.Gson;
import com.renroza.announcementmod.client.ServerClock;
import com.renroza.announcementmod.data.Announcement;
import com.renroza.announcementmod.data.AnnouncementManager;
import com.renroza.announcementmod.data.AnnouncementType;
import com.renroza.announcementmod.data.DisplayMode;
import com.renroza.announcementmod.data.RepeatType;
import com.renroza.announcementmod.data.RestartAction;
import com.renroza.announcementmod.network.AnnouncementPayloads;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;

public class AnnouncementEditScreen extends class_437 {

    /**
     * Used both for the deep copy in the constructor and for serialising working into the outgoing
     * payloads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Cycle order for both colour buttons; nextColor steps through this array and wraps from the
     * last entry to the first.
     */
    private static final class_124[] COLORS = {
            class_124.field_1068, class_124.field_1080, class_124.field_1063, class_124.field_1074,
            class_124.field_1061, class_124.field_1079, class_124.field_1065, class_124.field_1054,
            class_124.field_1060, class_124.field_1077, class_124.field_1075,
            class_124.field_1062, class_124.field_1078, class_124.field_1058, class_124.field_1076, class_124.field_1064
    };
    /**
     * Index 0 is the send-now mode; indices 1 to 5 map by position onto RepeatType.values()[index
     * - 1].
     */
    private static final String[] SEND_LABELS = {"Now", "Once", "Daily", "Weekly", "Monthly", "Random"};
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final class_437 parent;
    /**
     * Every widget writes into this copy, so Cancel simply drops it.
     */
    private final Announcement working;
    /**
     * Kept on the screen rather than in Announcement, so it survives layout rebuilds but is never
     * sent; when it is true, no date or time fields are built and the send-now payload is used.
     */
    private boolean sendModeNow = false;

    private class_342 titleField, messageField, customCommandField;
    private class_342 yearField, monthField, dayField, hourField, minuteField;
    private class_342 randomStartHourField, randomStartMinuteField, randomEndHourField, randomEndMinuteField;
    /**
     * A value of -1 means no "to" label; it is set only by the RANDOM layout.
     */
    private int randomToLabelX = -1, randomToLabelY;
    private String statusMessage = "";
    /**
     * Y positions recorded during layout so that the render method can place text beside the
     * widgets built there.
     */
    private int titleLabelY, messageLabelY, colorHintY, fireRowY;
    /**
     * Parallel lists: label i is drawn at x = dateFieldLabelX.get(i), y = dateFieldLabelY.
     */
    private final List<String> dateFieldLabels = new ArrayList<>();
    private final List<Integer> dateFieldLabelX = new ArrayList<>();
    private int dateFieldLabelY;
    /**
     * The width 309 spans from leftCol (centre - 152) to centre + 157, which is the right edge of
     * a 155-wide button at rightCol (centre + 2), so full-width rows line up with the two-button
     * rows.
     */
    private static final int FIELD_WIDTH = 309;

    public AnnouncementEditScreen(class_437 parent, Announcement source) {
        super(class_2561.method_43470(source.title.isEmpty() ? "New Announcement" : "Edit Announcement"));
        this.parent = parent;
        // Deep copy via JSON so edits don't touch the source until saved.
        this.working = GSON.fromJson(GSON.toJson(source), Announcement.class);
        // A year of 0 is taken as "no date set" and is filled from the client's local date, not
        // from ServerClock.
        if (working.year == 0) {
            LocalDateTime now = LocalDateTime.now();
            working.year = now.getYear();
            working.month = now.getMonthValue();
            working.day = now.getDayOfMonth();
        }
        // Blank colours get defaults so that titleCase and nextColor always receive a name.
        if (working.titleColor == null || working.titleColor.isBlank()) working.titleColor = "GOLD";
        if (working.messageColor == null || working.messageColor.isBlank()) working.messageColor = "WHITE";
    }

    @Override
    protected void method_25426() {
        // Example: with a width of 400, centerX is 200, leftCol is 48 and rightCol is 202.
        int centerX = this.field_22789 / 2;
        int leftCol = centerX - 152;
        int rightCol = centerX + 2;
        int y = 34;
        int rowH = 24;

        // Every cycle button follows this pattern: change working, then call method_41843; the
        // branches below read working on each build, so the labels and visible fields follow the
        // new value.
        method_37063(cycleButton(leftCol, y, FIELD_WIDTH,
                "Type: " + titleCase(working.type.name()), () -> {
                    working.type = next(working.type, AnnouncementType.values());
                    method_41843();
                }));
        y += rowH;

        // RESTART has no title or message inputs; the fixed title set in the else branch keeps
        // save's required-title check passing.
        boolean showTitle = working.type != AnnouncementType.RESTART;
        titleField = null;
        if (showTitle) {
            titleLabelY = y; y += 12;
            titleField = new class_342(this.field_22793, leftCol, y, FIELD_WIDTH, 20, class_2561.method_43470("Title"));
            titleField.method_1880(64);
            titleField.method_1852(working.title);
            titleField.method_47404(class_2561.method_43470("e.g. Server Announcement"));
            titleField.method_1863(s -> working.title = s);
            method_37063(titleField);
            y += 28;
        } else {
            working.title = "World Restarting";
        }

        boolean showMessage = working.type != AnnouncementType.RESTART;
        messageField = null;
        if (showMessage) {
            messageLabelY = y; y += 12;
            messageField = new class_342(this.field_22793, leftCol, y, FIELD_WIDTH, 20, class_2561.method_43470("Message"));
            messageField.method_1880(240);
            messageField.method_1852(working.message);
            messageField.method_47404(class_2561.method_43470("e.g. The shop will be closed during maintenance."));
            messageField.method_1863(s -> working.message = s);
            method_37063(messageField);
            y += 26;
        } else {
            working.message = "";
        }

        // When the message colour button is absent, the title colour button takes the full row
        // width.
        method_37063(cycleButton(leftCol, y, showMessage ? 145 : FIELD_WIDTH,
                "Title colour: " + titleCase(working.titleColor), () -> {
                    working.titleColor = nextColor(working.titleColor).name();
                    method_41843();
                }));
        if (showMessage) {
            method_37063(cycleButton(rightCol, y, 155,
                    "Message colour: " + titleCase(working.messageColor), () -> {
                        working.messageColor = nextColor(working.messageColor).name();
                        method_41843();
                    }));
        }
        y += rowH;
        colorHintY = y; y += 16;

        method_37063(cycleButton(leftCol, y, 145,
                "Display: " + titleCase(working.displayMode.name()), () -> {
                    working.displayMode = next(working.displayMode, DisplayMode.values());
                    method_41843();
                }));
        method_37063(cycleButton(rightCol, y, 155,
                "Discord push: " + (working.discordPush ? "Yes" : "No"), () -> {
                    working.discordPush = !working.discordPush;
                    method_41843();
                }));
        y += rowH;

        // Example: a repeat ordinal of 2 gives index 3, "Weekly". A click from index 5 wraps to 0,
        // which sets sendModeNow and leaves repeat unchanged; the next click gives index 1 and
        // sets repeat to values()[0].
        final int sendIndex = sendModeNow ? 0 : working.repeat.ordinal() + 1;
        method_37063(cycleButton(leftCol, y, 145, "Send: " + SEND_LABELS[sendIndex], () -> {
            int nextIndex = (sendIndex + 1) % SEND_LABELS.length;
            sendModeNow = nextIndex == 0;
            if (!sendModeNow) working.repeat = RepeatType.values()[nextIndex - 1];
            method_41843();
        }));

        // Both branches advance one row, so the date row sits at the same height unless the custom
        // command field adds another row.
        if (working.type.isCountdownType()) {
            method_37063(cycleButton(rightCol, y, 155,
                    "On end: " + titleCase(working.restartAction.name()), () -> {
                        working.restartAction = next(working.restartAction, RestartAction.values());
                        method_41843();
                    }));
            y += rowH;
            // The command field exists only for the CUSTOM_COMMAND action, and a null command is
            // shown as empty text.
            if (working.restartAction == RestartAction.CUSTOM_COMMAND) {
                customCommandField = new class_342(this.field_22793, leftCol, y, FIELD_WIDTH, 20, class_2561.method_43470("Command"));
                customCommandField.method_1880(200);
                customCommandField.method_1852(working.customCommand == null ? "" : working.customCommand);
                customCommandField.method_47404(class_2561.method_43470("e.g. restart, or a script command"));
                customCommandField.method_1863(s -> working.customCommand = s);
                method_37063(customCommandField);
                y += rowH;
            }
        } else {
            y += rowH;
        }

        // The labels are cleared and the sentinel is reset on every build, so labels from an
        // earlier layout are never drawn.
        dateFieldLabels.clear();
        dateFieldLabelX.clear();
        randomToLabelX = -1;
        if (!sendModeNow) {
            dateFieldLabelY = y; y += 12;
            int fieldW = 55;
            int gap = 8;
            int fx = leftCol;
            if (working.repeat == RepeatType.NONE) {
                yearField = numberField(fx, y, fieldW, working.year, v -> working.year = clamp(v, 1, 9999), "Year");
                method_37063(yearField); dateFieldLabels.add("Year"); dateFieldLabelX.add(fx); fx += fieldW + gap;

                monthField = numberField(fx, y, fieldW - 15, working.month, v -> working.month = clamp(v, 1, 12), "Mo");
                method_37063(monthField); dateFieldLabels.add("Month"); dateFieldLabelX.add(fx); fx += (fieldW - 15) + gap;

                dayField = numberField(fx, y, fieldW - 15, working.day, v -> working.day = clamp(v, 1, 31), "Day");
                method_37063(dayField); dateFieldLabels.add("Day"); dateFieldLabelX.add(fx); fx += (fieldW - 15) + gap;
            } else if (working.repeat == RepeatType.WEEKLY) {
                // The expression dayOfWeek % 7 + 1 keeps the value in 1 to 7 (7 wraps to 1) for
                // DayOfWeek.of. This button adds no label entry, and fx skips its 130 width plus
                // the 8 gap.
                method_37063(cycleButton(fx, y, 130,
                        "Day: " + titleCase(DayOfWeek.of(working.dayOfWeek).name()), () -> {
                            working.dayOfWeek = working.dayOfWeek % 7 + 1;
                            method_41843();
                        }));
                fx += 138;
            } else if (working.repeat == RepeatType.MONTHLY) {
                // The monthly day goes into dayOfMonth, not day, so the one-off date stays as it
                // was.
                dayField = numberField(fx, y, fieldW, working.dayOfMonth, v -> working.dayOfMonth = clamp(v, 1, 31), "Day of month (1-31)");
                method_37063(dayField); dateFieldLabels.add("Day"); dateFieldLabelX.add(fx); fx += fieldW + gap + 6;
            }

            // RANDOM matches none of the branches above, so fx starts at leftCol. With smallW = 40
            // and leftCol = 48, the fields sit at 48 and 96, "to" at 144, and the end fields at
            // 160 and 208.
            if (working.repeat == RepeatType.RANDOM) {
                int smallW = fieldW - 15;
                randomStartHourField = numberField(fx, y, smallW, working.randomStartHour, v -> working.randomStartHour = clamp(v, 0, 23), "From hour (0-23)");
                method_37063(randomStartHourField); dateFieldLabels.add("Hour"); dateFieldLabelX.add(fx); fx += smallW + gap;

                randomStartMinuteField = numberField(fx, y, smallW, working.randomStartMinute, v -> working.randomStartMinute = clamp(v, 0, 59), "From minute (0-59)");
                method_37063(randomStartMinuteField); dateFieldLabels.add("Min"); dateFieldLabelX.add(fx); fx += smallW + gap;

                randomToLabelX = fx; randomToLabelY = y + 6; fx += 16;

                randomEndHourField = numberField(fx, y, smallW, working.randomEndHour, v -> working.randomEndHour = clamp(v, 0, 23), "To hour (0-23)");
                method_37063(randomEndHourField); dateFieldLabels.add("Hour"); dateFieldLabelX.add(fx); fx += smallW + gap;

                randomEndMinuteField = numberField(fx, y, smallW, working.randomEndMinute, v -> working.randomEndMinute = clamp(v, 0, 59), "To minute (0-59)");
                method_37063(randomEndMinuteField); dateFieldLabels.add("Min"); dateFieldLabelX.add(fx);
            } else {
                hourField = numberField(fx, y, fieldW - 15, working.hour, v -> working.hour = clamp(v, 0, 23), "Hour (0-23)");
                method_37063(hourField); dateFieldLabels.add("Hour"); dateFieldLabelX.add(fx); fx += (fieldW - 15) + gap;

                minuteField = numberField(fx, y, fieldW - 15, working.minute, v -> working.minute = clamp(v, 0, 59), "Minute (0-59)");
                method_37063(minuteField); dateFieldLabels.add("Min"); dateFieldLabelX.add(fx);
            }
        }

        // The bottom rows are fixed offsets from the screen height: the status line at -58, the
        // fire line at -44 and the buttons at -30.
        fireRowY = this.field_22790 - 44;
        method_37063(class_4185.method_46430(class_2561.method_43470(sendModeNow ? "Send Now" : "Save"), b -> save())
                .method_46434(leftCol, this.field_22790 - 30, 145, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> this.field_22787.method_1507(parent))
                .method_46434(rightCol + 5, this.field_22790 - 30, 145, 20).method_46431());
    }

    private void save() {
        // A blank title stops the save; the red status line explains why, nothing is sent and the
        // screen stays open.
        if (working.title == null || working.title.isBlank()) {
            statusMessage = "Title is required.";
            return;
        }
        if (sendModeNow) {
            // The same JSON form of working is sent either way; only the payload type depends on
            // sendModeNow.
            ClientPlayNetworking.send(new AnnouncementPayloads.SendNowC2SPayload(GSON.toJson(working)));
        } else {
            ClientPlayNetworking.send(new AnnouncementPayloads.SaveAnnouncementC2SPayload(GSON.toJson(working)));
        }
        // Returns to the parent without waiting for any reply.
        this.field_22787.method_1507(parent);
    }

    private class_4185 cycleButton(int x, int y, int width, String label, Runnable onClick) {
        return class_4185.method_46430(class_2561.method_43470(label), b -> onClick.run())
                .method_46434(x, y, width, 20).method_46431();
    }

    /**
     * Each field takes at most 5 characters. Blank text is passed on as 0, so a cleared month
     * becomes clamp(0, 1, 12) = 1. Unparsable text such as "-" is ignored, so working keeps its
     * previous value.
     */
    private class_342 numberField(int x, int y, int width, int initial, IntConsumer setter, String tooltipLabel) {
        class_342 field = new class_342(this.field_22793, x, y, width, 20, class_2561.method_43470(tooltipLabel));
        field.method_1880(5);
        field.method_1852(Integer.toString(initial));
        field.method_1863(s -> {
            try { setter.accept(Integer.parseInt(s.isBlank() ? "0" : s)); } catch (NumberFormatException ignored) {}
        });
        return field;
    }

    /**
     * Moves to the next constant by ordinal and wraps from the last back to the first.
     */
    private static <T extends Enum<T>> T next(T current, T[] values) {
        int idx = (current.ordinal() + 1) % values.length;
        return values[idx];
    }

    /**
     * An unmatched name leaves idx at 0, so the result is COLORS[1].
     */
    private static class_124 nextColor(String currentName) {
        int idx = 0;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].name().equals(currentName)) { idx = i; break; }
        }
        return COLORS[(idx + 1) % COLORS.length];
    }

    /**
     * Example: clamp(75, 0, 59) is 59 and clamp(-3, 0, 23) is 0.
     */
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }

    /**
     * Example: 90061 s gives "1d 1h 1m" and 125 s gives "2m 5s"; seconds are dropped once hours
     * are shown, and a negative duration reads "any moment now".
     */
    private static String formatDuration(Duration d) {
        if (d.isNegative()) return "any moment now";
        long totalSeconds = d.getSeconds();
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (days > 0) return days + "d " + hours + "h " + minutes + "m";
        if (hours > 0) return hours + "h " + minutes + "m";
        if (minutes > 0) return minutes + "m " + seconds + "s";
        return seconds + "s";
    }

    /**
     * Example: "DARK_RED" becomes "Dark Red"; empty pieces from repeated underscores are skipped.
     */
    private static String titleCase(String enumName) {
        if (enumName == null || enumName.isEmpty()) return "";
        String[] words = enumName.toLowerCase(Locale.ROOT).split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    /**
     * Builds the "Label: " prefix shared by the Tip, Server Time and Fire segments.
     */
    private static class_5250 goldLabel(String label) {
        return class_2561.method_43470(label).method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1068));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // super draws the background and the widgets first, so the text drawn below lands on top.
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785.method_27661().method_27692(class_124.field_1065), this.field_22789 / 2, 12, 0xFFFFFF);

        // Recomputed with the same formula as method_25426, so the text lines up with the widgets.
        int leftCol = this.field_22789 / 2 - 152;
        // A field is null when the current layout omitted it, and its label is skipped along with
        // it.
        if (titleField != null) {
            context.method_27535(this.field_22793, class_2561.method_43470("Title").method_27692(class_124.field_1065), leftCol, titleLabelY, 0xFFAA00);
        }
        if (messageField != null) {
            context.method_27535(this.field_22793, class_2561.method_43470("Message").method_27692(class_124.field_1065), leftCol, messageLabelY, 0xFFAA00);
        }
        context.method_27535(this.field_22793,
                goldLabel("Tip").method_10852(class_2561.method_43470("&l bold, &n underline, &o italic, & + 0-9/a-f for colour.").method_27692(class_124.field_1068)),
                leftCol, colorHintY, 0xFFFFFF);

        for (int i = 0; i < dateFieldLabels.size(); i++) {
            context.method_27535(this.field_22793, class_2561.method_43470(dateFieldLabels.get(i)).method_27692(class_124.field_1065), dateFieldLabelX.get(i), dateFieldLabelY, 0xFFAA00);
        }
        if (randomToLabelX >= 0) {
            context.method_27535(this.field_22793, class_2561.method_43470("to").method_27692(class_124.field_1068), randomToLabelX, randomToLabelY, 0xFFFFFF);
        }

        // One estimate feeds both the displayed time and the countdown, so the two agree.
        LocalDateTime serverNow = ServerClock.estimateNow();
        class_5250 bottomLine = class_2561.method_43470("")
                .method_10852(goldLabel("Server Time"))
                .method_10852(class_2561.method_43470(TIME_FMT.format(serverNow)).method_27692(class_124.field_1068));

        if (!sendModeNow) {
            // The preview uses working's unsaved edits; a null result leaves out the Fire segment.
            LocalDateTime next = AnnouncementManager.computeNextOccurrence(working, serverNow);
            if (next != null) {
                Duration remaining = Duration.between(serverNow, next);
                bottomLine = bottomLine.method_27661()
                        .method_10852(class_2561.method_43470("   |   "))
                        .method_10852(goldLabel("Fire"))
                        .method_10852(class_2561.method_43470(formatDuration(remaining)).method_27692(class_124.field_1068));
            }
        }
        context.method_27535(this.field_22793, bottomLine, leftCol, fireRowY, 0xFFFFFF);

        if (!statusMessage.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470(statusMessage).method_27692(class_124.field_1061), this.field_22789 / 2, this.field_22790 - 58, 0xFF5555);
        }
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Goes to the same place as Cancel: back to the parent, discarding working.
     */
    @Override
    public void method_25419() { this.field_22787.method_1507(parent); }
}
