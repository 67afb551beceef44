// Stand-in of the host (net.minecraft.world.inventory): a menu's slots, carried stack, clicks and synced data.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps slots, the carried stack and data values, and writes changes straight into a remote menu
 * object, where Minecraft sends them through a synchronizer.
 */
public abstract class AbstractContainerMenu {
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();
    // The client copy that broadcastChanges keeps up to date.
    public AbstractContainerMenu remote;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndices = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack lastCarried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    public Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    // Three rows of main inventory (slots 9-35), then the hotbar (0-8) 58 pixels below the first row.
    public void addStandardInventorySlots(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, 9 + row * 9 + column, x + column * 18, y + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, x + column * 18, y + 58));
    }

    public void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSources.add(data);
            dataIndices.add(i);
            lastData.add(0);
        }
    }

    public int getData(int slot) { return dataSources.get(slot).get(dataIndices.get(slot)); }

    public void setData(int slot, int value) { dataSources.get(slot).set(dataIndices.get(slot), value); }

    // Sends what changed since the last call (slots, carried stack, data values) to the client copy.
    public void broadcastChanges() {
        if (remote == null) return;
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(current, lastSlots.get(i))) {
                lastSlots.set(i, current.copy());
                remote.slots.get(i).set(current.copy());
            }
        }
        if (!ItemStack.matches(carried, lastCarried)) {
            lastCarried = carried.copy();
            remote.setCarried(carried.copy());
        }
        for (int i = 0; i < lastData.size() && i < remote.lastData.size(); i++) {
            int value = getData(i);
            if (value != lastData.get(i)) {
                lastData.set(i, value);
                remote.setData(i, value);
            }
        }
    }

    // A pickup outside the menu (slot -999) drops the carried stack, or one of it on a right click.
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == -999 && input == ContainerInput.PICKUP && !carried.isEmpty()) {
            player.drop(button == 0 ? carried : carried.split(1), true);
            if (button == 0) carried = ItemStack.EMPTY;
        } else if (slotId < 0 || slotId >= slots.size()) return;
        else if (input == ContainerInput.SWAP) swap(slots.get(slotId), button, player);
        else pickup(slots.get(slotId), button, player);
    }

    // Left click (0) moves whole stacks, right click (1) half or one, as the game does.
    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                setCarried(slot.safeTake(count, Integer.MAX_VALUE, player));
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried))
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack held = carried;
                    setCarried(inSlot);
                    slot.setByPlayer(held);
                    slot.onTake(player, inSlot);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                carried.grow(slot.safeTake(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player).getCount());
            }
        }
        slot.setChanged();
    }

    // Exchanges the slot with hotbar slot `button` of the player's inventory.
    private void swap(Slot slot, int button, Player player) {
        if (button < 0 || button >= 9) return;
        Inventory inventory = player.getInventory();
        ItemStack hotbar = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (hotbar.isEmpty() && inSlot.isEmpty()) return;
        if (hotbar.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            inventory.setItem(button, inSlot);
            slot.setByPlayer(ItemStack.EMPTY);
            slot.onTake(player, inSlot);
        } else if (inSlot.isEmpty()) {
            if (!slot.mayPlace(hotbar)) return;
            int max = slot.getMaxStackSize(hotbar);
            if (hotbar.getCount() > max) slot.setByPlayer(hotbar.split(max));
            else {
                inventory.setItem(button, ItemStack.EMPTY);
                slot.setByPlayer(hotbar);
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(hotbar)) {
            int max = slot.getMaxStackSize(hotbar);
            if (hotbar.getCount() > max) {
                slot.setByPlayer(hotbar.split(max));
                slot.onTake(player, inSlot);
                if (!inventory.add(inSlot)) player.drop(inSlot, true);
            } else {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(hotbar);
                slot.onTake(player, inSlot);
            }
        }
        inventory.setChanged();
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    // Merges into matching stacks in [start, end) first, then into the first empty slot that accepts it.
    public boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (target.isEmpty() || !ItemStack.isSameItemSameComponents(stack, target)) continue;
                int room = slot.getMaxStackSize(target) - target.getCount();
                if (room <= 0) continue;
                int count = Math.min(room, stack.getCount());
                stack.shrink(count);
                target.grow(count);
                slot.setChanged();
                moved = true;
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (!slot.getItem().isEmpty() || !slot.mayPlace(stack)) continue;
            slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
            slot.setChanged();
            moved = true;
            break;
        }
        return moved;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) { return false; }
}
