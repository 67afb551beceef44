// Stand-in of the host (net.minecraft.world.inventory): a registered menu kind that builds its menus.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuType.MenuSupplier<T> constructor;

    public MenuType(MenuType.MenuSupplier<T> constructor, FeatureFlagSet flags) { this.constructor = constructor; }

    // A NeoForge factory reads the extra bytes the opener wrote; a plain supplier ignores them.
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra) {
        return constructor instanceof IContainerFactory<T> factory
                ? factory.create(containerId, inventory, extra) : constructor.create(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
