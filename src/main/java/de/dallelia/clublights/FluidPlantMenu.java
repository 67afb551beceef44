/*
 * Shares the plant's five machine slots, the player inventory and 40 synced integers between
 * server and client. On the server the menu wraps the plant entity itself and reads every value
 * live from it. The client copy gets a blank five-slot container and a blank data store that sync
 * fills, plus the block position read from the open packet. Button clicks and slot-4 clicks act
 * only where the container is the entity, so the client copy never changes plant state. The screen
 * reads 32-bit tank and energy amounts through tank and energy, which join the 16-bit halves the
 * server splits out.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** Shared client/server menu: slot 0 oil input, slot 1 filter, 2-3 canisters, 4 the water fill slot;
 * the data slots carry energy, tank levels, switches, progress and status values. */
public final class FluidPlantMenu extends AbstractContainerMenu {
    /**
     * Data slot count; it must reach the highest index used, 39, the high half of tank 10.
     */
    public static final int COUNT = 40;

    public final BlockPos pos;
    private final Container inventory;
    private final ContainerData data;

    public FluidPlantMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Client side: the buffer must start with the block position written when the menu was
        // opened, and the container and data stay empty until the server syncs them.
        this(id, inventory, new SimpleContainer(5), new SimpleContainerData(COUNT), buffer.readBlockPos());
    }

    public FluidPlantMenu(int id, Inventory inventory, FluidPlantEntity entity) {
        // Server side: values are computed on each read, and set ignores writes, so data sent from
        // the client never reaches the entity.
        this(id, inventory, entity, new ContainerData() {
            @Override
            public int get(int index) {
                // ints split into low/high 16-bit halves: 0 energy low, 1 high, 2+2t tanks 0-3,
                // 24+2t tanks 4-9, 38 tank 10, 36 fill duration, 37 canister present,
                // 10 switches, 11 active, 12 filter durability left, 13 temperature, 14 filter progress,
                // 15 press, 16 process, 17 mix, 18 variant, 19 cost, 20 filter present,
                // 21 mix status, 22 fill variant, 23 fill progress
                if (index == 0) return entity.power.getAmountAsInt() & 0xFFFF;
                // Halves use unsigned shifts and 0xFFFF masks so each synced value fits in 16
                // bits; tank and energy join them back.
                if (index == 1) return entity.power.getAmountAsInt() >>> 16;
                if (index >= 38 && index < 40)
                    return index == 38 ? entity.amount(10) & 0xFFFF : entity.amount(10) >>> 16;
                // Tanks 4-9 sit above the named values: index 27 is odd, so it returns the high
                // half of amount(4 + 3 / 2), which is tank 5.
                if (index >= 24 && index < 36)
                    return index % 2 == 0 ? entity.amount(4 + (index - 24) / 2) & 0xFFFF : entity.amount(4 + (index - 24) / 2) >>> 16;
                if (index >= 2 && index < 10)
                    return index % 2 == 0 ? entity.amount((index - 2) / 2) & 0xFFFF : entity.amount((index - 2) / 2) >>> 16;
                return switch (index) {
                    case 10 -> entity.switches;
                    case 11 -> entity.active;
                    // Remaining filter durability, or 0 with no filter: a filter at damage 30 of
                    // 100 gives 70.
                    case 12 -> entity.filter.isEmpty() ? 0 : entity.filter.getMaxDamage() - entity.filter.getDamageValue();
                    case 13 -> entity.temperature;
                    case 14 -> entity.filterProgress;
                    case 15 -> entity.pressProgress;
                    case 16 -> entity.processProgress;
                    case 17 -> entity.mixProgress;
                    case 18 -> entity.variant;
                    case 19 -> entity.cost;
                    case 20 -> entity.filter.isEmpty() ? 0 : 1;
                    case 21 -> entity.mixStatus();
                    case 22 -> entity.fillVariant;
                    case 23 -> entity.fillProgress;
                    case 36 -> entity.fillDuration();
                    case 37 -> entity.workingCanister.isEmpty() ? 0 : 1;
                    default -> 0;
                };
            }
            @Override
            public void set(int index, int value) {
            }
            @Override
            public int getCount() {
                return COUNT;
            }
        }, entity.getBlockPos());
    }

    /**
     * Slot order fixes the indices: machine slots 0-4 come first, so the player inventory starts
     * at index 5, which quickMoveStack relies on.
     */
    private FluidPlantMenu(int id, Inventory inventory, Container container, ContainerData data, BlockPos pos) {
        super(PlantContent.MENU.get(), id);
        this.pos = pos;
        this.inventory = container;
        this.data = data;
        addSlot(new Slot(container, 0, 263, 106) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return FluidPlantEntity.oilYield(stack) > 0;
            }
        });
        addSlot(new Slot(container, 1, 34, 106) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // A filter goes in only while switch 0 is off and it still has durability left;
                // mayPickup below uses the same switch to keep it in place while switch 0 is on.
                return !on(0) && stack.is(PlantContent.FILTER.get()) && stack.getDamageValue() < stack.getMaxDamage();
            }
            @Override
            public boolean mayPickup(Player player) {
                return !on(0);
            }
        });
        addSlot(new Slot(container, 2, 755, 132) { // canister input
            @Override
            public int getMaxStackSize() {
                // The canister input holds at most 16, which also caps shift-click moves into it.
                return 16;
            }
            @Override
            public boolean mayPlace(ItemStack stack) {
                return FogFluids.capacity(stack) > 0;
            }
        });
        addSlot(new Slot(container, 3, 845, 132) { // canister output
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // Placement and pickup are both refused so standard clicks cannot move items here; clicked
        // handles this slot instead.
        addSlot(new Slot(container, 4, 34, 194) { // water fill slot, handled in clicked
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
            @Override
            public boolean mayPickup(Player player) {
                return false;
            }
        });
        addStandardInventorySlots(inventory, 369, 340);
        // Registering the data slots lets the menu send the 40 values to the client when they
        // change.
        addDataSlots(data);
    }

    public int value(int index) {
        return data.get(index);
    }

    public int tank(int index) {
        // Maps a tank number to the index of its low half: tank 2 gives 6, tank 7 gives 24 + 3 * 2
        // = 30, and any number from 10 up gives 38.
        int direct = index < 4 ? 2 + index * 2 : index < 10 ? 24 + (index - 4) * 2 : 38;
        // Masking each half before joining stops a half that arrives as a negative short from
        // spilling into the high bits.
        return (data.get(direct) & 0xFFFF) | ((data.get(direct + 1) & 0xFFFF) << 16);
    }

    public int energy() {
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    /**
     * Tests bit number button of the switches value at index 10; bit 0 also gates the filter slot.
     */
    public boolean on(int button) { return (value(10) & (1 << button)) != 0; }

    @Override
    public boolean stillValid(Player player) {
        // The server copy defers to the entity; the client copy checks that the chunk is loaded,
        // the block is still the plant and the player is near it.
        return inventory instanceof FluidPlantEntity entity
                ? entity.stillValid(player)
                : player.level().hasChunkAt(pos)
                    && player.level().getBlockState(pos).is(PlantContent.BLOCK.get())
                    && FluidPlantBlock.near(player.level(), pos, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server copy holds the entity, so a call on the client returns false without
        // changing anything.
        if (player.isSpectator() || !stillValid(player) || !(inventory instanceof FluidPlantEntity entity)) return false;
        // Ids 0-4 toggle switches, 10-12 select variant id - 10 and restart mixing (id 11 sets
        // variant 1), and 20-22 select the fill variant.
        if (id >= 0 && id < 5) entity.toggle(id);
        else if (id >= 10 && id < 13) {
            entity.variant = id - 10;
            entity.mixProgress = 0;
            entity.sync();
        } else if (id >= 20 && id < 23) {
            // The fill variant is refused while a canister is still being filled.
            if (!entity.workingCanister.isEmpty()) return false;
            entity.fillVariant = id - 20;
            entity.sync();
        } else return false;
        // Sends the changed data slots to the client right away.
        broadcastChanges();
        return true;
    }

    @Override
    public void clicked(int slot, int button, ContainerInput action, Player player) {
        // Clicks on the water fill slot never reach the standard handling: a pickup click on the
        // server hands the carried stack to fillWater, and any other action or client call is just
        // consumed.
        if (slot == 4) {
            if (action == ContainerInput.PICKUP && !player.isSpectator() && stillValid(player)
                    && inventory instanceof FluidPlantEntity entity) {
                entity.fillWater(getCarried());
                broadcastChanges();
            }
            return;
        }
        super.clicked(slot, button, action, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY ends the vanilla shift-click loop, and returning the copy lets it repeat
        // for the rest of the stack.
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        // Slot 4, and the filter slot while it is locked, refuse pickup, so shift-clicking them
        // does nothing.
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Machine slots 0-3 empty into the player inventory, filling from its end; player items
        // are routed by type, checked in the order oil, filter, canister, and anything else stays
        // put.
        if (index < 4) {
            if (!moveItemStackTo(stack, 5, slots.size(), true)) return ItemStack.EMPTY;
        } else if (FluidPlantEntity.oilYield(stack) > 0) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (stack.is(PlantContent.FILTER.get()) && !on(0)) {
            if (!moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
        } else if (FogFluids.capacity(stack) > 0) {
            if (!moveItemStackTo(stack, 2, 3, false)) return ItemStack.EMPTY;
        } else return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return copy;
    }
}
