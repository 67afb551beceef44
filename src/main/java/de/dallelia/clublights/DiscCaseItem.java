package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Carries 32 discs in its CONTAINER component; using it opens them. */
public final class DiscCaseItem extends Item {
    public DiscCaseItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ItemStack held = player.getItemInHand(hand);
        // The held case is the selected hotbar stack; the menu locks that slot.
        int slot = -1;
        for (int i = 0; i < 9; i++) if (player.getInventory().getItem(i) == held) slot = i;
        if (slot < 0) return InteractionResult.PASS;
        int owner = slot;
        Component title = held.getHoverName();
        // The buffer is read by DiscStorageMenu: size, owner slot, then the position.
        player.openMenu(new MenuProvider() {
            @Override public Component getDisplayName() { return title; }
            @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player viewer) {
                return DiscStorageMenu.forCase(id, inventory, owner, held);
            }
        }, buffer -> { buffer.writeVarInt(32); buffer.writeVarInt(owner); buffer.writeBlockPos(BlockPos.ZERO); });
        return InteractionResult.SUCCESS;
    }
}
