// Stand-in of the host (net.minecraft.world.item): generated skeleton.
package net.minecraft.world.item;

public class TooltipFlag {
    public TooltipFlag() {}
}
