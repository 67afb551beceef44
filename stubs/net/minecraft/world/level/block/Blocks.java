// Stand-in of the host (net.minecraft.world.level.block): generated skeleton.
package net.minecraft.world.level.block;

public class Blocks {
    public static Block AIR;
    public static Block BARREL;
    public static Block CHEST;
    public static Block STONE;
    public static Block WATER;
    public Blocks() {}
}
