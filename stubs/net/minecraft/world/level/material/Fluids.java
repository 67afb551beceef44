// Stand-in of the host (net.minecraft.world.level.material): generated skeleton.
package net.minecraft.world.level.material;

public class Fluids {
    public static Fluid WATER;
    public Fluids() {}
}
