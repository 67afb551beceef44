/*
 * menu for the fog machine: two canister slots, then the player inventory at menu indices 2 to 37,
 * plus eight synced read-only values. the server builds it around the entity and live readings.
 * the client builds it around placeholder storage that the data slots fill in. button ids set the
 * DMX universe and address, and shift-click sends canisters to the matching machine slot.
 */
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

public final class FogMachineMenu extends AbstractContainerMenu {
	private final Container container;
	private final ContainerData data;
	/**
	 * client side: placeholders filled by menu sync.
	 */
	public FogMachineMenu(int id, Inventory inventory) { this(id, inventory, new SimpleContainer(2), new SimpleContainerData(8)); }
	public FogMachineMenu(int id, Inventory inventory, FogEntity fog) { this(id, inventory, fog, new ContainerData() {
			// temperature times 10 keeps one decimal through the int sync: 23.46 becomes 235.
			@Override public int get(int index) { return switch (index) { case 0 -> (int) Math.round(fog.cycle.temperature * 10); case 1 -> fog.fluid(); case 2 -> fog.fogStatus;
				case 3 -> fog.cycle.enabled ? 1 : 0; case 4 -> fog.realistic ? 1 : 0; case 5 -> fog.fluidKind(); case 6 -> fog.power.universe - 1; default -> fog.address; }; }
			@Override public void set(int index, int value) {}
			@Override public int getCount() { return 8; }
	}); }
	private FogMachineMenu(int id, Inventory inventory, Container container, ContainerData data) {
		super(ClubLights.FOG_MENU.get(), id); this.container = container; this.data = data;
		// one canister per slot, and only items with a canister capacity.
		for (var slot = 0; slot < 2; slot++) addSlot(new Slot(container, slot, 26 + slot * 126, 51) {
				@Override public int getMaxStackSize() { return 1; }
				@Override public boolean mayPlace(ItemStack stack) { return FogFluids.capacity(stack) > 0; }
		});
		addStandardInventorySlots(inventory, 8, 198); addDataSlots(data);
	}
	public int value(int index) { return data.get(index); }
	@Override public boolean stillValid(Player player) { return container.stillValid(player); }
	/** id packs (universe - 1) * 512 + (address - 1). */
	@Override public boolean clickMenuButton(Player player, int id) {
		// the client placeholder is not a FogEntity, so only the server applies the patch.
		if (!(container instanceof FogEntity fog) || !stillValid(player) || player.isSpectator() || id < 0 || id >= 16777216) return false;
		// id 1030 gives universe 3 and address 7.
		var universe = id / Dmx.SIZE + 1; var address = id % Dmx.SIZE + 1; if (address > fog.maxAddress()) return false;
		fog.power.lane = 1; fog.power.universe = universe; fog.address = address;
		Infrastructure.invalidate();
		if (fog.getLevel() instanceof net.minecraft.server.level.ServerLevel server) { Infrastructure.route(server, fog); fog.refresh(); fog.sync(); }
		return true;
	}
	@Override public ItemStack quickMoveStack(Player player, int index) {
		if (index < 0 || index >= slots.size() || !slots.get(index).hasItem()) return ItemStack.EMPTY;
		var slot = slots.get(index); var stack = slot.getItem(); var old = stack.copy();
		// machine slots go to the player inventory, hotbar first. filled canisters go to slot 0
		// and blank ones to slot 1. other items swap between the main inventory (2 to 28) and the
		// hotbar (29 to 37).
		if (index < 2) {
			if (!moveItemStackTo(stack, 2, 38, true)) return ItemStack.EMPTY;
		} else if (FogFluids.capacity(stack) > 0) {
			var content = stack.getOrDefault(FogFluids.CONTENT.get(), net.neoforged.neoforge.fluids.SimpleFluidContent.EMPTY);
			var target = content.isEmpty() ? 1 : 0;
			if (!moveItemStackTo(stack, target, target + 1, false)) return ItemStack.EMPTY;
		} else if (index < 29) { if (!moveItemStackTo(stack, 29, 38, false)) return ItemStack.EMPTY; }
		else if (!moveItemStackTo(stack, 2, 29, false)) return ItemStack.EMPTY;
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
		slot.onTake(player, stack); return old;
	}
}
