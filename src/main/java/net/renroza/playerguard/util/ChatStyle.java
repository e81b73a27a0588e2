/*
 * Builds chat messages that start with a "[PlayerGuard] " prefix. The brackets and the name get
 * separate formatting, and each helper appends its text to a freshly built prefix. success, error
 * and info wrap a plain string in one formatting each; withBody appends an already styled
 * component.
 */
package net.renroza.playerguard.util;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class ChatStyle {

    private ChatStyle() {}

    /**
     * A new component is built on every call, so appending to the result never changes other
     * messages.
     */
    public static class_5250 prefix() {
        return class_2561.method_43470("[").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("PlayerGuard").method_27692(class_124.field_1065))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1080));
    }

    public static class_5250 withBody(class_5250 body) {
        return prefix().method_10852(body);
    }

    public static class_5250 success(String message) {
        return prefix().method_10852(class_2561.method_43470(message).method_27692(class_124.field_1060));
    }

    public static class_5250 error(String message) {
        return prefix().method_10852(class_2561.method_43470(message).method_27692(class_124.field_1061));
    }

    public static class_5250 info(String message) {
        return prefix().method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068));
    }
}
