// Stand-in of the host (net.minecraft.core): generated skeleton.
package net.minecraft.core;

public class Vec3i {
    public Vec3i() {}
}
