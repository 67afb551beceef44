// Stand-in of the host (net.minecraft.world.item.crafting): generated skeleton.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.crafting.display.SlotDisplay;

public class Ingredient {
    public Ingredient() {}
    public static Ingredient of(Object a0) { return null; }
    public SlotDisplay display() { return null; }
}
