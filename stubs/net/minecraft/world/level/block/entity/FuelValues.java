// Stand-in of the host (net.minecraft.world.level.block.entity): the fuel table (burn times live on the items).
package net.minecraft.world.level.block.entity;

public class FuelValues {
    public FuelValues() {}
}
