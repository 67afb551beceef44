// Stand-in of the host (net.minecraft.world.level.material): generated skeleton.
package net.minecraft.world.level.material;

public class Fluid {
    public Fluid() {}
}
