// Stand-in of the host (net.minecraft.world.level): a level as block code sees it.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
