// Stand-in of the host (net.neoforged.neoforge.network): generated skeleton.
package net.neoforged.neoforge.network;

public interface IContainerFactory<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends net.minecraft.world.inventory.MenuType.MenuSupplier<T> {
    T create(int containerId, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.RegistryFriendlyByteBuf buffer);
    default T create(int containerId, net.minecraft.world.entity.player.Inventory inventory) { return create(containerId, inventory, null); }
}
