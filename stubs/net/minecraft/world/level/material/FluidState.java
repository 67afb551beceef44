// Stand-in of the host (net.minecraft.world.level.material): generated skeleton.
package net.minecraft.world.level.material;

public class FluidState {
    public FluidState() {}
    public boolean isSource() { return false; }
}
