// Stand-in of the host (net.minecraft.world.entity): the spawn group of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC;
}
