// Stand-in for Minecraft 1.21.1's Style (class_2583): only what the mods call.
package net.minecraft;

import java.util.EnumMap;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, new EnumMap<>(class_124.class), null, null);
    private final class_124 color;
    private final EnumMap<class_124, Boolean> modifiers; // a modifier absent here is inherited from the parent
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_124 color, EnumMap<class_124, Boolean> modifiers, class_2558 click, class_2568 hover) {
        this.color = color;
        this.modifiers = modifiers;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    public class_2583 method_10977(class_124 color) {
        return new class_2583(color != null && color.method_543() ? color : null, modifiers, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, modifiers, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, modifiers, clickEvent, hoverEvent);
    }

    public class_2583 method_27706(class_124 formatting) { return method_27705(formatting); }

    public class_2583 method_27705(class_124... formattings) {
        class_124 c = color;
        EnumMap<class_124, Boolean> m = new EnumMap<>(modifiers);
        for (class_124 f : formattings) {
            if (f == class_124.field_1070) return field_24360;
            if (f.method_542()) m.put(f, true);
            else c = f;
        }
        return new class_2583(c, m, clickEvent, hoverEvent);
    }

    /**
     * Only true is ever stored, so a child here can add a modifier but never clear one, unlike the
     * game, where withBold(false) overrides a bold parent.
     */
    public class_2583 method_27702(class_2583 parent) {
        EnumMap<class_124, Boolean> m = new EnumMap<>(parent.modifiers);
        m.putAll(modifiers);
        return new class_2583(color != null ? color : parent.color, m,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    // Host only (the game keeps a TextColor and a getter per modifier): does this style set f?
    public boolean has(class_124 f) { return f == color || Boolean.TRUE.equals(modifiers.get(f)); }
}
