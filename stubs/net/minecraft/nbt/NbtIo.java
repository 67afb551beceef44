// Stand-in of the host (net.minecraft.nbt): the binary form of tags.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != 10) throw new IOException("Root tag must be a compound tag, found type " + id);
        in.readUTF();
        return (CompoundTag) readPayload(id, in, 0);
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            write(tag, out);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return read(in);
        }
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("Tag nested too deeply");
        return switch (id) {
            case 1 -> new ByteTag(in.readByte());
            case 3 -> new IntTag(in.readInt());
            case 4 -> new LongTag(in.readLong());
            case 5 -> new FloatTag(in.readFloat());
            case 6 -> new DoubleTag(in.readDouble());
            case 8 -> new StringTag(in.readUTF());
            case 9 -> {
                byte elementId = in.readByte();
                int size = in.readInt();
                if (size < 0) throw new IOException("Negative list size " + size);
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    Tag element = readPayload(elementId, in, depth + 1);
                    // Unwraps the elements of a mixed list (see ListTag.write).
                    if (element instanceof CompoundTag c && c.size() == 1 && c.contains("")) element = c.get("");
                    list.add(element);
                }
                yield list;
            }
            case 10 -> {
                CompoundTag tag = new CompoundTag();
                for (byte type; (type = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(type, in, depth + 1));
                }
                yield tag;
            }
            case 11 -> {
                int size = in.readInt();
                if (size < 0) throw new IOException("Negative array size " + size);
                int[] values = new int[size];
                for (int i = 0; i < size; i++) values[i] = in.readInt();
                yield new IntArrayTag(values);
            }
            // Short (2), byte array (7) and long array (12) tags land here and throw, where the
            // host reads them.
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
