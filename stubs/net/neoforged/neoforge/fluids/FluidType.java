// Stand-in of the host (net.neoforged.neoforge.fluids): generated skeleton.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public FluidType() {}
    public FluidType(Object a0) {}
    public static class Properties {
        public Properties() {}
        public static FluidType.Properties create() { return null; }
        public FluidType.Properties density(int a0) { return null; }
        public FluidType.Properties viscosity(int a0) { return null; }
    }
}
