// Stand-in of the host (net.minecraft.world.item.component): generated skeleton.
package net.minecraft.world.item.component;

public class TooltipDisplay {
    public TooltipDisplay() {}
}
