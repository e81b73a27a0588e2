// Stand-in for Minecraft 1.21.1's NbtIo (class_2507): only what the mods call. Gzipped NBT, as the game writes.
package net.minecraft;

import java.io.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {
    }

    public static void method_10634(class_2487 nbt, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            out.writeByte(nbt.method_10711());
            out.writeUTF("");
            nbt.method_10713(out);
        }
    }

    public static class_2487 method_10629(InputStream stream, class_2505 tracker) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            byte type = in.readByte();
            if (type != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (class_2487) method_52892(in, tracker, type);
        }
    }

    /**
     * Only byte, int, double, string, list and compound tags are read; any other type id throws
     * IOException here, where the game reads every NBT type. The tracker is passed down but never
     * read, while the game's tracker counts bytes and nesting depth.
     */
    private static class_2520 method_52892(DataInput in, class_2505 tracker, byte type) throws IOException {
        switch (type) {
            case 1: return class_2481.method_23233(in.readByte());
            case 3: return class_2497.method_23247(in.readInt());
            case 6: return class_2489.method_23241(in.readDouble());
            case 8: return class_2519.method_23256(in.readUTF());
            case 9: {
                class_2499 list = new class_2499();
                byte elementType = in.readByte();
                for (int n = in.readInt(); n > 0; n--) list.add(method_52892(in, tracker, elementType));
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (byte t; (t = in.readByte()) != 0; ) compound.method_10566(in.readUTF(), method_52892(in, tracker, t));
                return compound;
            }
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
