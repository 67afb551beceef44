// Stand-in of the host (net.minecraft.world.inventory): generated skeleton.
package net.minecraft.world.inventory;

import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    public MenuType() {}
    public MenuType(MenuType.MenuSupplier<T> a0, FeatureFlagSet a1) {}
    public T create(int containerId, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.RegistryFriendlyByteBuf extra) { return null; }
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, net.minecraft.world.entity.player.Inventory inventory);
    }
}
