// Stand-in of the host (net.minecraft.world.entity.player): generated skeleton.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class Player extends LivingEntity {
    public AbstractContainerMenu containerMenu;
    public Player() {}
    public Player(net.minecraft.world.level.Level level, com.mojang.authlib.GameProfile profile) {}
    public ItemEntity drop(ItemStack a0, boolean a1) { return null; }
    public Abilities getAbilities() { return null; }
    public Inventory getInventory() { return null; }
    public boolean isCreative() { return false; }
    public boolean isFallFlying() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isWithinBlockInteractionRange(BlockPos a0, double a1) { return false; }
    public boolean mayUseItemAt(BlockPos a0, Direction a1, ItemStack a2) { return false; }
    public java.util.OptionalInt openMenu(MenuProvider a0) { return null; }
    public java.util.OptionalInt openMenu(MenuProvider a0, Consumer<RegistryFriendlyByteBuf> a1) { return null; }
    public void resetFallDistance() {}
    public void sendOverlayMessage(Component a0) {}
    public void sendSystemMessage(Component a0) {}
    public void setDeltaMovement(double a0, double a1, double a2) {}
}
