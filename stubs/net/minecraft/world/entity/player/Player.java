// Stand-in of the host (net.minecraft.world.entity.player): a player with an inventory, game-mode flags and an open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The main hand reads and writes the selected hotbar slot, and fixed answers stand in for
 * game-mode checks.
 */
public class Player extends LivingEntity {
    private static final double BLOCK_INTERACTION_RANGE = 4.5;
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    public AbstractContainerMenu containerMenu;

    public Player() { this(null, new GameProfile(UUID.randomUUID(), "Player")); }

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventory = new Inventory(this);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }

    // The console's player and mock players play in survival.
    public boolean isCreative() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isFallFlying() { return false; }

    @Override public float getEyeHeight() { return 1.62F; }

    // The main hand is the selected hotbar slot.
    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getItem(inventory.getSelectedSlot()) : super.getItemInHand(hand);
    }

    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemInHand(hand, stack);
    }

    /**
     * Posts only PlayerTickEvent.Post, while NeoForge's player tick also posts Pre and runs the
     * full player update.
     */
    @Override public void tick() { NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this)); }

    // Only a server player opens menus.
    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, null); }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) { return OptionalInt.empty(); }

    /**
     * Ignores randomly and gives no throw motion or pickup delay, unlike Minecraft's drop.
     */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty() || level() == null) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return true; }

    /**
     * Uses a fixed 4.5 in place of the player's block interaction range attribute.
     */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        double range = BLOCK_INTERACTION_RANGE + extra;
        return new AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    public void resetFallDistance() {}

    // Messages reach only a server player's console.
    public void sendSystemMessage(Component message) {}

    public void sendOverlayMessage(Component message) {}
}
