// Stand-in of the host (NeoForge fluids): the shared properties of a source fluid and its flowing form.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public FluidType(Properties properties) {}

    // Density and viscosity only matter to fluid physics, which the stand-in does not run.
    public static class Properties {
        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties density(int density) { return this; }

        public Properties viscosity(int viscosity) { return this; }
    }
}
