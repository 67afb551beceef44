// Stand-in of the host (net.minecraft.world.item.component): which tooltip parts are shown (all of them).
package net.minecraft.world.item.component;

public class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();
}
