// Stand-in of the host (net.minecraft.world.item.crafting): generated skeleton.
package net.minecraft.world.item.crafting;

public class PlacementInfo {
    public PlacementInfo() {}
    public static PlacementInfo create(java.util.List a0) { return null; }
}
