// Stand-in of the host (net.minecraft.server.level): the server's side of a player, its link to the client and its menus.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private int containerCounter;
    public ServerGamePacketListenerImpl connection;
    // 0 for a plain player; the launcher makes the console player an operator.
    public int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(level().getServer(), level(), this, permissionLevel); }

    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) { return entity.interact(this, hand, location); }

    // What the cursor held goes back to the inventory, or is dropped when it doesn't fit.
    public void closeContainer() {
        if (containerMenu != null && !containerMenu.getCarried().isEmpty()) {
            ItemStack carried = containerMenu.getCarried();
            containerMenu.setCarried(ItemStack.EMPTY);
            if (!getInventory().add(carried)) drop(carried, false);
        }
        // Here no menu is left open and the menu's removed hook is not called; the game switches
        // back to the player's inventory menu.
        containerMenu = null;
    }

    @Override public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        closeContainer();
        containerMenu = menu;
        if (connection != null) {
            RegistryFriendlyByteBuf extra = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
            if (extraData != null) extraData.accept(extra);
            connection.openMenu(menu, provider.getDisplayName(), extra);
        }
        return OptionalInt.of(containerCounter);
    }

    /**
     * Both message kinds are only printed to standard output here; the game sends them to the
     * player's client.
     */
    @Override public void sendSystemMessage(Component message) { System.out.println(message.getString()); }

    @Override public void sendOverlayMessage(Component message) { System.out.println("[overlay] " + message.getString()); }
}
