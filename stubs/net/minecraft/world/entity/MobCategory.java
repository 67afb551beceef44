// Stand-in of the host (net.minecraft.world.entity): generated skeleton.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC;
}
