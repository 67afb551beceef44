/*
 * Builds a container menu with the two deck slots at indexes 0 and 1, followed by the standard
 * player inventory. The server constructor wraps the desk entity itself. The buffer constructor
 * uses a plain two-slot SimpleContainer and reads the desk position from the data. Button ids are
 * translated into desk actions, and IllegalArgumentException messages from the desk are shown to
 * the player as overlay text.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Two played record slots plus the player's normal inventory. */
public final class MusicDeskMenu extends AbstractContainerMenu {
	public final BlockPos pos;
	private final Container records;

	/**
	 * This path has no desk entity, so button presses here do nothing.
	 */
	public MusicDeskMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) { this(id, inventory, new SimpleContainer(2), data.readBlockPos()); }
	public MusicDeskMenu(int id, Inventory inventory, MusicDeskEntity desk) { this(id, inventory, desk, desk.getBlockPos()); }
	private MusicDeskMenu(int id, Inventory inventory, Container records, BlockPos pos) {
		super(ClubLights.MUSIC_MENU.get(), id);
		this.records = records; this.pos = pos;
		for (int deck = 0; deck < 2; deck++) {
			final int slot = deck;
			// Decks sit 184 pixels apart, at x 38 and x 222. Each slot accepts one accepted disc.
			addSlot(new Slot(records, slot, 38 + slot * 184, 45) { @Override public boolean mayPlace(ItemStack stack) { return PressedDisc.accepted(stack); } @Override public int getMaxStackSize() { return 1; } });
		}
		addStandardInventorySlots(inventory, 100, 226);
	}

	@Override public boolean stillValid(Player player) { return records.stillValid(player); }
	@Override public boolean clickMenuButton(Player player, int button) {
		// Buttons act only on a real desk and only for non-spectators who are still in range.
		if (!player.isSpectator() && stillValid(player) && records instanceof MusicDeskEntity desk) try {
			// Case 7 steps to the next listed duration, wrapping 30 to 2. A value not in the list
			// leaves i at 6, and (6+1)%6 = 1 selects 4. Channel buttons wrap within 1..512.
			switch (button) { case 0 -> desk.play(); case 1 -> desk.playDeck(1); case 2 -> desk.stopDeck(0); case 3 -> desk.stopDeck(1); case 4 -> desk.eject(0); case 5 -> desk.eject(1); case 6 -> { desk.autoMix = !desk.autoMix; if (desk.autoMix) desk.manualMix = false; } case 7 -> { int[] times = {2,4,8,12,20,30}; int i = 0; while (i < times.length && times[i] != desk.mixSeconds) i++; desk.mixSeconds = times[(i + 1) % times.length]; } case 8 -> desk.channel(desk.channel == 512 ? 1 : desk.channel + 1); case 9 -> desk.channel(desk.channel == 1 ? 512 : desk.channel - 1); default -> { return false; } }
			desk.sync(); broadcastChanges(); return true;
		} catch (IllegalArgumentException ex) { player.sendOverlayMessage(ClubText.component(ex.getMessage())); return false; }
		return false;
	}
	@Override public ItemStack quickMoveStack(Player player, int index) {
		if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
		Slot slot = slots.get(index); if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem(), copy = stack.copy();
		// Taking a record out of a deck fills inventory from the end and stops that deck's
		// session.
		if (index < 2) { if (!moveItemStackTo(stack, 2, slots.size(), true)) return ItemStack.EMPTY; slot.setByPlayer(ItemStack.EMPTY); if (records instanceof MusicDeskEntity desk) desk.stopDeck(index); }
		else if (PressedDisc.accepted(stack) && moveItemStackTo(stack, 0, 2, false)) { if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged(); }
		else return ItemStack.EMPTY;
		// Returns the original stack's copy so the caller knows what moved.
		slot.onTake(player, stack); return copy;
	}
}
