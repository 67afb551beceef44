// Stand-in of the host (net.minecraft.world): generated skeleton.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuProvider {
    default AbstractContainerMenu createMenu(int a0, Inventory a1, Player a2) { return null; }
    default Component getDisplayName() { return null; }
}
