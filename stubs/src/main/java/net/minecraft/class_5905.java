// Stand-in for Minecraft 1.21.1's TitleFadeS2CPacket (class_5905): only what the mods call.
package net.minecraft;

/**
 * Holds only the tick counts; Minecraft's packet also writes and applies itself.
 */
public class class_5905 implements class_2596 {
    private final int field_29167;
    private final int field_29168;
    private final int field_29169;

    public class_5905(int fadeInTicks, int stayTicks, int fadeOutTicks) {
        field_29167 = fadeInTicks;
        field_29168 = stayTicks;
        field_29169 = fadeOutTicks;
    }

    public int method_34194() { return field_29167; }
    public int method_34195() { return field_29168; }
    public int method_34196() { return field_29169; }
}
