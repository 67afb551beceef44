// Stand-in of the host (net.minecraft.nbt): generated skeleton.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static NbtOps INSTANCE;
    public NbtOps() {}
}
