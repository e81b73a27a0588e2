// Stand-in for Minecraft 1.21.1's PacketCodecs (class_9135): only what the mods call.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** The game's wire forms; netty's ByteBuf is PacketByteBuf here. */
public interface class_9135 {
    /** BOOL: one byte, 0 or 1. */
    class_9139<class_2540, Boolean> field_48547 = of((buf, v) -> buf.writeByte(v ? 1 : 0), buf -> buf.readByte() != 0);
    /** VAR_LONG: 7 bits a byte, low bits first. */
    class_9139<class_2540, Long> field_48551 = of(class_2540::method_10791, class_2540::method_10792);
    /** STRING: at most 32767 characters, as a VarInt byte count and UTF-8. */
    class_9139<class_2540, String> field_48554 = method_56364(32767);

    /** string(maxLength): STRING's form with its own limit of characters. */
    static class_9139<class_2540, String> method_56364(int maxLength) {
        return of((buf, s) -> buf.method_10788(s, maxLength), buf -> buf.method_10800(maxLength));
    }

    private static <V> class_9139<class_2540, V> of(BiConsumer<class_2540, V> encoder, Function<class_2540, V> decoder) {
        return new class_9139<>() {
            public V decode(class_2540 buf) { return decoder.apply(buf); }
            public void encode(class_2540 buf, V value) { encoder.accept(buf, value); }
        };
    }
}
