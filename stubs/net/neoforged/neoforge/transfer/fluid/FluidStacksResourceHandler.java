// Stand-in of the host (net.neoforged.neoforge.transfer.fluid): generated skeleton.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.NonNullList;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;

public class FluidStacksResourceHandler implements ResourceHandler<FluidResource> {
    public NonNullList<FluidStack> stacks;
    public FluidStacksResourceHandler() {}
    public FluidStacksResourceHandler(int a0, int a1) {}
    public void deserialize(ValueInput a0) {}
    public void serialize(ValueOutput a0) {}
    public void set(int a0, FluidResource a1, int a2) {}
    public void setStacks(NonNullList<net.neoforged.neoforge.fluids.FluidStack> a0) {}
    protected int getCapacity(int a0, FluidResource a1) { return 0; }
    protected void onContentsChanged(int a0, FluidStack a1) {}
}
