// Stand-in of the host (net.neoforged.neoforge.fluids): generated skeleton.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;

public class FluidStack {
    public static FluidStack EMPTY;
    public static Codec<FluidStack> OPTIONAL_CODEC;
    public FluidStack() {}
    public FluidStack(Object a0, int a1) {}
    public net.minecraft.world.level.material.Fluid getFluid() { return null; }
}
