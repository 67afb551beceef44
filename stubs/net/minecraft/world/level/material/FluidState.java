// Stand-in of the host (net.minecraft.world.level.material): the fluid at a position and whether it is a source.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;
    private final boolean source;

    public FluidState() { this(Fluids.EMPTY, false); }

    public FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public Fluid getType() { return fluid; }

    public boolean isSource() { return source; }
}
