// Stand-in of the host (net.minecraft.world.item.crafting.display): generated skeleton.
package net.minecraft.world.item.crafting.display;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;

public interface SlotDisplay {
    public static class ItemSlotDisplay implements SlotDisplay {
        public ItemSlotDisplay() {}
        public ItemSlotDisplay(Item a0) {}
    }
    public static class ItemStackSlotDisplay implements SlotDisplay {
        public ItemStackSlotDisplay() {}
        public ItemStackSlotDisplay(ItemStackTemplate a0) {}
    }
}
