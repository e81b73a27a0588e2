// Stand-in for Minecraft 1.21.1's ButtonWidget (class_4185): only what the mods and host call.
package net.minecraft;

public class class_4185 extends class_339 {
    protected final class_4241 field_22767;

    protected class_4185(class_2561 message, class_4241 onPress) {
        super(message);
        field_22767 = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    /** onPress: what a click does. */
    public void method_25306() { field_22767.onPress(this); }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 field_40756;
        private final class_4241 field_40757;

        public class_7840(class_2561 message, class_4241 onPress) {
            field_40756 = message;
            field_40757 = onPress;
        }

        /** dimensions: widgets keep no position or size here. */
        public class_7840 method_46434(int x, int y, int width, int height) { return this; }

        public class_4185 method_46431() {
            return new class_4185(field_40756, field_40757);
        }
    }
}
