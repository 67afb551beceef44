// Stand-in of the host (net.minecraft.world.item): an item kind with its stack limit, durability and use hooks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Item craftRemainder;
    final Holder<JukeboxSong> jukeboxSong;

    public Item(Item.Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        craftRemainder = properties.craftRemainder;
        jukeboxSong = properties.jukeboxSong;
    }

    /**
     * A block with no item gives null in this stub, unlike the game, which gives Items.AIR.
     */
    public static Item byBlock(Block block) { return BY_BLOCK.get(block); }

    @Override public Item asItem() { return this; }

    int getDefaultMaxStackSize() { return maxStackSize; }

    int getMaxDamage() { return maxDamage; }

    Item getCraftingRemainder() { return craftRemainder; }

    // The translation key follows the registered id, e.g. item.clublights.disc_case.
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    // Casts the player's line of sight over the block interaction range.
    public BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        double pitch = Math.toRadians(player.getXRot()), yaw = Math.toRadians(-player.getYRot());
        Vec3 view = new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 eye = player.getEyePosition();
        // Reaches a fixed 5 blocks, unlike the game, which uses the player's block interaction
        // range.
        return level.clip(new ClipContext(eye, eye.add(view.scale(5)), ClipContext.Block.COLLIDER, fluid, CollisionContext.empty()));
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {}

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private Item craftRemainder;
        private Holder<JukeboxSong> jukeboxSong;

        public Item.Properties craftRemainder(Item item) {
            craftRemainder = item;
            return this;
        }

        // A damageable item does not stack.
        public Item.Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        public Item.Properties stacksTo(int count) {
            maxStackSize = count;
            return this;
        }

        Item.Properties jukeboxPlayable(JukeboxSong song) {
            jukeboxSong = Holder.direct(song);
            return this;
        }
    }

    public static class TooltipContext {
        public static final Item.TooltipContext EMPTY = new TooltipContext();
    }
}
