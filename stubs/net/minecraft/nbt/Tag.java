// Stand-in of the host (net.minecraft.nbt): generated skeleton.
package net.minecraft.nbt;

public interface Tag {
}
