// Stand-in of the host (net.neoforged.neoforge.transfer.fluid): generated skeleton.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public class FluidResource {
    public static FluidResource EMPTY;
    public FluidResource() {}
    public boolean is(Fluid a0) { return false; }
    public static FluidResource of(Fluid a0) { return null; }
    public static FluidResource of(FluidStack a0) { return null; }
    public FluidStack toStack(int a0) { return null; }
}
