// Stand-in of the host (net.minecraft.world.item): the vanilla items the mod names, registered under minecraft ids.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    /**
     * A plain item here, so the empty bucket picks up no fluid, unlike the game.
     */
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace("water_bucket"),
            new WaterBucketItem(new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    /**
     * A plain item here, so it places no lava, unlike the game.
     */
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    // An inventory a player can set down (e.g. where the fluid plant puts out its canisters).
    public static final Item BARREL = BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace("barrel"), new BlockItem(Blocks.BARREL, new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    /**
     * Plain items in this stub, so crafting table, dirt, dried kelp block, pumpkin and stone place
     * no block, unlike the game.
     */
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item.Properties());
    public static final Item DIRT = register("dirt", new Item.Properties());
    public static final Item DRIED_KELP_BLOCK = register("dried_kelp_block", new Item.Properties());
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item.Properties().stacksTo(16));
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item MUSIC_DISC_13 = register("music_disc_13", new Item.Properties().stacksTo(1).jukeboxPlayable(song("music_disc.13", 178)));
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", new Item.Properties().stacksTo(1).jukeboxPlayable(song("music_disc.cat", 185)));
    public static final Item OAK_PLANKS = register("oak_planks", new Item.Properties());
    public static final Item PUMPKIN = register("pumpkin", new Item.Properties());
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item SLIME_BALL = register("slime_ball", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item STONE = register("stone", new Item.Properties());
    public static final Item SUGAR = register("sugar", new Item.Properties());

    // Furnace burn times in ticks.
    private static final Map<Item, Integer> FUEL = Map.of(COAL, 1600, CHARCOAL, 1600, OAK_PLANKS, 300, STICK, 100,
            LAVA_BUCKET, 20000, DRIED_KELP_BLOCK, 4001);

    /**
     * Any item not in the table burns for 0 ticks here, so other fuels of the game, such as logs,
     * give nothing.
     */
    static int burnTime(Item item) { return FUEL.getOrDefault(item, 0); }

    private static Item register(String name, Item.Properties properties) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item(properties));
    }

    private static JukeboxSong song(String sound, float seconds) {
        return new JukeboxSong(Holder.direct(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(sound))), seconds);
    }

    // Pours a water source onto the block looked at (or into it, when it is air or water); the bucket stays behind.
    private static final class WaterBucketItem extends Item {
        WaterBucketItem(Item.Properties properties) { super(properties); }

        @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
            BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
            if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
            BlockPos pos = level.getBlockState(hit.getBlockPos()).canBeReplaced() ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
            if (!level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
            if (!level.isClientSide()) {
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
                if (!player.isCreative()) player.setItemInHand(hand, new ItemStack(BUCKET));
            }
            return InteractionResult.SUCCESS;
        }
    }
}
