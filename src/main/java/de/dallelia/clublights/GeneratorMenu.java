package de.dallelia.clublights;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class GeneratorMenu extends AbstractContainerMenu {
    private final Container fuel;
    private final ContainerData data;

    /** On the client the fuel slot and data start empty and the server's sync fills them. */
    public GeneratorMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(1), new SimpleContainerData(5));
    }

    public GeneratorMenu(int id, Inventory inventory, UtilityEntity generator) {
        this(id, inventory, generator, new ContainerData() {
            @Override
            public int get(int index) {
                // A synced data slot holds only 16 bits, so the energy is split into its low and
                // high halves over slots 0 and 1, as FabricationMenu does.
                return switch (index) {
                    case 0 -> generator.power.getAmountAsInt() & 0xFFFF;
                    case 1 -> generator.power.getAmountAsInt() >>> 16;
                    case 2 -> generator.fuel;
                    case 3 -> generator.fuelTotal;
                    default -> generator.switchedOn ? 1 : 0;
                };
            }

            // Writes are ignored because every value is read live from the generator.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 5;
            }
        });
    }

    private GeneratorMenu(int id, Inventory inventory, Container fuel, ContainerData data) {
        super(ClubLights.GENERATOR_MENU.get(), id);
        this.fuel = fuel;
        this.data = data;
        // Slot 0 is the generator's fuel slot and takes only what the generator accepts.
        addSlot(new Slot(fuel, 0, 26, 45) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return fuel.canPlaceItem(0, stack);
            }
        });
        // Player slots follow at menu indexes 1 to 27 (main) and 28 to 36 (hotbar), and
        // quickMoveStack depends on these bounds.
        addStandardInventorySlots(inventory, 8, 106);
        addDataSlots(data);
    }

    public int energy() {
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int burnTicks() {
        return data.get(2);
    }

    /** At least 1, so the screen can divide by it. */
    public int burnTotal() {
        return Math.max(1, data.get(3));
    }

    public boolean on() {
        return data.get(4) != 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return fuel.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Fuel goes back to the player inventory, filling from the hotbar end first. Inventory
        // items go into the fuel slot when it takes them, otherwise between main and hotbar.
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (slots.get(0).mayPlace(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < 28) {
            if (!moveItemStackTo(stack, 28, 37, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 1, 28, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return original;
    }
}
