// Stand-in of the host (net.minecraft.world.item.crafting.display): what a recipe book shows in one slot.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;

public interface SlotDisplay {
    record ItemSlotDisplay(Item item) implements SlotDisplay {}

    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {}

    // Any of several items.
    record Composite(List<SlotDisplay> contents) implements SlotDisplay {}
}
