// Stand-in of the host (NeoForge transfer API): a kind of fluid, without an amount.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

public final class FluidResource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);

    private final Fluid fluid;

    private FluidResource(Fluid fluid) { this.fluid = fluid; }

    public static FluidResource of(Fluid fluid) { return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid); }

    public static FluidResource of(FluidStack stack) { return stack.isEmpty() ? EMPTY : of(stack.getFluid()); }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean is(Fluid other) { return fluid == other; }

    /**
     * Only BaseFlowingFluid has a type here, so any other fluid gives false, while NeoForge reads
     * every fluid's FluidType.
     */
    public boolean is(FluidType type) { return fluid instanceof BaseFlowingFluid flowing && flowing.getFluidType() == type; }

    public boolean matches(FluidStack stack) { return !stack.isEmpty() && stack.getFluid() == fluid; }

    public FluidStack toStack(int amount) { return isEmpty() || amount <= 0 ? FluidStack.EMPTY : new FluidStack(fluid, amount); }

    @Override public boolean equals(Object other) { return other instanceof FluidResource resource && resource.fluid == fluid; }

    @Override public int hashCode() { return System.identityHashCode(fluid); }

}
