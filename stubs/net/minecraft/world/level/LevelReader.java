// Stand-in of the host (net.minecraft.world.level): a readable level.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
