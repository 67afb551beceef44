// Stand-in of the host (net.minecraft.nbt): the binary form of tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, DataOutput out) throws IOException { throw new UnsupportedOperationException(); }

    public static CompoundTag read(DataInput in) throws IOException { throw new UnsupportedOperationException(); }
}
