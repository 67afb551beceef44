// Stand-in of the host (net.neoforged.neoforge.fluids): generated skeleton.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.DeferredHolder;

public class BaseFlowingFluid extends Fluid {
    public BaseFlowingFluid() {}
    public static class Flowing extends BaseFlowingFluid {
        public Flowing() {}
        public Flowing(BaseFlowingFluid.Properties a0) {}
    }
    public static class Properties {
        public Properties() {}
        public Properties(DeferredHolder a0, Supplier a1, Supplier a2) {}
    }
    public static class Source extends BaseFlowingFluid {
        public Source() {}
        public Source(BaseFlowingFluid.Properties a0) {}
        public Fluid getFluidType() { return null; }
    }
}
