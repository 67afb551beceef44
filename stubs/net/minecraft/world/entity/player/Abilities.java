// Stand-in of the host (net.minecraft.world.entity.player): generated skeleton.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public Abilities() {}
}
