// Stand-in of the host (net.minecraft.world.inventory): generated skeleton.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, SWAP;
}
