// Stand-in of the host (net.minecraft.world.entity.player): what a player may do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;

    public Abilities() {}
}
