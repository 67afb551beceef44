// Stand-in of the host (net.minecraft.nbt): generated skeleton.
package net.minecraft.nbt;

public class ListTag implements Tag {
    public ListTag() {}
    public boolean add(Tag a0) { return false; }
}
