// Stand-in of the host (net.minecraft.world.level.storage): generated skeleton.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static LevelResource ROOT;
    public LevelResource() {}
}
