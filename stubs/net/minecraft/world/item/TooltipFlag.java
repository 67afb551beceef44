// Stand-in of the host (net.minecraft.world.item): whether tooltips show advanced details (never here).
package net.minecraft.world.item;

public class TooltipFlag {
    public static final TooltipFlag NORMAL = new TooltipFlag();
}
