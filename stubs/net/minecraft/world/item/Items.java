// Stand-in of the host (net.minecraft.world.item): the vanilla items the mod names, registered under minecraft ids.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item CHARCOAL = register("charcoal", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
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

    static int burnTime(Item item) { return FUEL.getOrDefault(item, 0); }

    private static Item register(String name, Item.Properties properties) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item(properties));
    }

    private static JukeboxSong song(String sound, float seconds) {
        return new JukeboxSong(Holder.direct(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(sound))), seconds);
    }
}
