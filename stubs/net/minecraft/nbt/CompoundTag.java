// Stand-in of the host (net.minecraft.nbt): generated skeleton.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

public class CompoundTag implements Tag {
    public static Codec<CompoundTag> CODEC;
    public CompoundTag() {}
    public boolean contains(String a0) { return false; }
    public CompoundTag copy() { return null; }
    public int getIntOr(String a0, int a1) { return 0; }
    public long getLongOr(String a0, long a1) { return 0; }
    public String getStringOr(String a0, String a1) { return null; }
    public Tag put(String a0, Tag a1) { return null; }
    public void putInt(String a0, int a1) {}
    public void putIntArray(String a0, int[] a1) {}
    public void putLong(String a0, long a1) {}
    public void putString(String a0, String a1) {}
    public void remove(String a0) {}
}
