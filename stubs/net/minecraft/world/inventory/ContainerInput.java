// Stand-in of the host (net.minecraft.world.inventory): the kind of click on a menu slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, SWAP;
}
