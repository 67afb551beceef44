// Stand-in of the host (net.neoforged.neoforge.client.event): generated skeleton.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.inventory.MenuType;

public class RegisterMenuScreensEvent extends net.neoforged.bus.api.Event {
    public RegisterMenuScreensEvent() {}
    public <M extends net.minecraft.world.inventory.AbstractContainerMenu, U extends net.minecraft.client.gui.screens.Screen> void register(MenuType<? extends M> a0, RegisterMenuScreensEvent.ScreenConstructor<M,U> a1) {}
    public interface ScreenConstructor<M, U> {
        U create(M menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title);
    }
}
