// Stand-in for Minecraft 1.21.1's PacketByteBuf (class_2540): its own byte array, no netty.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Bytes written at the end and read from the front, in the game's VarInt, VarLong and string forms. */
public class class_2540 {
    private byte[] bytes;
    private int readerIndex, writerIndex;

    public class_2540() { this(new byte[0]); }

    public class_2540(byte[] data) {
        bytes = data.clone();
        writerIndex = data.length;
    }

    public class_2540 writeByte(int b) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, Math.max(64, bytes.length * 2));
        bytes[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of a " + writerIndex + "-byte buffer");
        return bytes[readerIndex++];
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    /** The host's: everything written so far. */
    public byte[] writtenBytes() { return Arrays.copyOf(bytes, writerIndex); }

    /** writeVarInt. */
    public class_2540 method_10804(int value) {
        method_10791(value & 0xFFFFFFFFL);
        return this;
    }

    /** readVarInt. */
    public int method_10816() {
        long v = readVar(5);
        return (int) v;
    }

    /** writeVarLong. */
    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    /** readVarLong. */
    public long method_10792() { return readVar(10); }

    private long readVar(int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt/VarLong longer than " + maxBytes + " bytes");
    }

    /** writeString(String, int): fails above maxLength characters, as the game does. */
    public class_2540 method_10788(String s, int maxLength) {
        // This stub throws IllegalStateException, where the game throws netty's EncoderException
        // for a string that is too long.
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        method_10804(utf8.length);
        for (byte b : utf8) writeByte(b);
        return this;
    }

    /** readString(int). */
    public String method_10800(int maxLength) {
        int n = method_10816();
        // Each failure here throws IllegalStateException, where the game throws netty's
        // DecoderException.
        if (n < 0 || n > maxLength * 3 || n > readableBytes()) throw new IllegalStateException("Bad string length " + n);
        String s = new String(bytes, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
