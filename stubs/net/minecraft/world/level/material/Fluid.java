// Stand-in of the host (net.minecraft.world.level.material): a fluid, known by its id in BuiltInRegistries.FLUID.
package net.minecraft.world.level.material;

public class Fluid {
}
