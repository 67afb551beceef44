package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Container menu of the wall shelf (ten slots, {@link #pos} set) and the disc case item (32
 *  slots in four rows of eight, {@link #pos} = ZERO). Slot count, owner slot and position are
 *  carried by the menu-open buffer; the storage slots accept only discs. */
public final class DiscStorageMenu extends AbstractContainerMenu {
    /** Slots of the storage ahead of the inventory rows. */
    public final int size;

    /** Inventory slot of the viewer's own disc case, negative for the wall shelf; that slot is
     *  locked while the menu is open. */
    public final int ownerSlot;

    /** The shelf block, or BlockPos.ZERO for the item screen. */
    public final BlockPos pos;
    private final Container records;

    public DiscStorageMenu(int windowId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // The reads must follow the opener's write order: size, owner slot, then position.
        this(windowId, inventory, buffer.readVarInt(), buffer.readVarInt(), buffer.readBlockPos());
    }

    /** Client side: a plain container of the announced size stands in for the real storage. */
    private DiscStorageMenu(int windowId, Inventory inventory, int size, int ownerSlot, BlockPos pos) {
        // Any announced size other than 32 becomes the ten-slot shelf layout.
        this(windowId, inventory, new SimpleContainer(size == 32 ? 32 : 10), ownerSlot, pos);
    }

    /** Menu bound directly to the case stack in the given inventory slot instead of a copy. */
    public static DiscStorageMenu forCase(int windowId, Inventory inventory, int slot, ItemStack case_) {
        // The container wraps the case stack itself, so edits land on the item the player holds.
        return new DiscStorageMenu(windowId, inventory, new CaseInventory(inventory, slot, case_), slot, BlockPos.ZERO);
    }

    public DiscStorageMenu(int windowId, Inventory inventory, Container records, int ownerSlot, BlockPos pos) {
        super(ClubLights.STORAGE_MENU.get(), windowId);
        this.records = records;
        this.size = records.getContainerSize();
        this.ownerSlot = ownerSlot;
        this.pos = pos;

        // For example, case slot 13 sits at column 13 % 8 = 5 and row 1, giving x = 17 + 90 = 107
        // and y = 26 + 18 = 44. The shelf uses two rows of five starting at x 43.
        int columns = size == 32 ? 8 : 5;
        int startX = size == 32 ? 17 : 43;
        for (int slot = 0; slot < size; slot++) {
            addSlot(new Slot(records, slot, startX + slot % columns * 18, 26 + slot / columns * 18) {
                @Override public boolean mayPlace(ItemStack stack) { return PressedDisc.accepted(stack); }
                @Override public int getMaxStackSize() { return 1; }
            });
        }
        // Inventory slots follow the storage: 27 main slots, then 9 hotbar slots. Hotbar slot n is
        // therefore menu index size + 27 + n.
        addStandardInventorySlots(inventory, 8, inventoryY());
        // Replace the hotbar slot holding the open case with one that can be neither taken from
        // nor placed into.
        if (ownerSlot >= 0) {
            // For example, a case in hotbar slot 3 of a 32-slot menu is at menu index 32 + 27 + 3
            // = 62.
            int menuIndex = size + 27 + ownerSlot;
            // The hotbar row sits 58 pixels below the top of the inventory rows.
            Slot case_ = new Slot(inventory, ownerSlot, 8 + ownerSlot * 18, inventoryY() + 58) {
                @Override public boolean mayPickup(Player player) { return false; }
                @Override public boolean mayPlace(ItemStack stack) { return false; }
            };
            // slots.set doesn't assign the index the way addSlot does, so it must be set by hand
            // to keep the slot consistent with its list position.
            case_.index = menuIndex;
            slots.set(menuIndex, case_);
        }
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput type, Player player) {
        // The open case must not be moved, neither by click nor by a hotbar-key swap.
        if (ownerSlot >= 0 && (slotId == size + 27 + ownerSlot
                || type == ContainerInput.SWAP && button == ownerSlot)) return;
        super.clicked(slotId, button, type, player);
    }

    /** Y of the player inventory slots. */
    public int inventoryY() { return size == 32 ? 114 : 78; }

    @Override
    public boolean stillValid(Player player) {
        return records.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // An out-of-range index moves nothing; returning EMPTY ends the shift-click loop.
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        if (ownerSlot >= 0 && index == size + 27 + ownerSlot) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        // Storage goes to the inventory, filling from the hotbar end first. The inventory goes to
        // storage only for accepted discs.
        if (index < size) {
            if (!moveItemStackTo(stack, size, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!PressedDisc.accepted(stack) || !moveItemStackTo(stack, 0, size, false)) {
            return ItemStack.EMPTY;
        }
        // A drained slot is cleared; a partly moved stack is marked changed so the remainder is
        // saved.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        slot.onTake(player, stack);
        return result;
    }

    /** Live view onto the DataComponents.CONTAINER of the viewer's disc case; changes are written
     *  back to the stack as long as it still sits in its inventory slot. */
    private static final class CaseInventory extends SimpleContainer {
        private final Inventory inv;
        private final int slot;
        private final ItemStack owner;
        /**
         * While true, setItem calls made during construction don't write the component back onto
         * the case.
         */
        private boolean loading = true;

        CaseInventory(Inventory inv, int slot, ItemStack owner) {
            super(32);
            this.inv = inv;
            this.slot = slot;
            this.owner = owner;
            var stored = NonNullList.withSize(32, ItemStack.EMPTY);
            // A case without the component loads as 32 empty slots.
            owner.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(stored);
            for (int index = 0; index < 32; index++) setItem(index, stored.get(index));
            loading = false;
        }

        @Override public void setChanged() {
            super.setChanged();
            // This is an identity check. Once the case has left its slot or been replaced, edits
            // stay in this container and are never written to any stack.
            if (loading || inv.getItem(slot) != owner) return;
            var stored = NonNullList.withSize(32, ItemStack.EMPTY);
            for (int index = 0; index < 32; index++) stored.set(index, getItem(index));
            owner.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stored));
            // Marks the player inventory changed so the rewritten case gets saved and synced.
            inv.setChanged();
        }

        // Valid only while the same case stack stays in its slot.
        @Override public boolean stillValid(Player player) {
            return inv.getItem(slot) == owner && owner.is(ClubLights.DISC_CASE.get());
        }
    }
}
