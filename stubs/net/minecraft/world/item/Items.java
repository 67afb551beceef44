// Stand-in of the host (net.minecraft.world.item): generated skeleton.
package net.minecraft.world.item;

public class Items {
    public static Item BUCKET;
    public static Item CHARCOAL;
    public static Item COAL;
    public static Item CRAFTING_TABLE;
    public static Item DIRT;
    public static Item DRIED_KELP_BLOCK;
    public static Item FEATHER;
    public static Item HONEY_BOTTLE;
    public static Item LAVA_BUCKET;
    public static Item MUSIC_DISC_13;
    public static Item MUSIC_DISC_CAT;
    public static Item OAK_PLANKS;
    public static Item PUMPKIN;
    public static Item PUMPKIN_SEEDS;
    public static Item SLIME_BALL;
    public static Item STICK;
    public static Item STONE;
    public static Item SUGAR;
    public static Item WATER_BUCKET;
    public Items() {}
}
