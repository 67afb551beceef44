// Stand-in of the host (net.minecraft.world.level.block.entity): generated skeleton.
package net.minecraft.world.level.block.entity;

public class FuelValues {
    public FuelValues() {}
}
