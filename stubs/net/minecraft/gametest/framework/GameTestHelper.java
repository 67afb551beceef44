// Stand-in of the host (net.minecraft.gametest.framework): generated skeleton.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper {
    public GameTestHelper() {}
    public BlockPos absolutePos(BlockPos a0) { return null; }
    public void assertTrue(boolean a0, String a1) {}
    public void fail(String a0) {}
    public <T> T getBlockEntity(BlockPos a0, Class<T> a1) { return null; }
    public ServerLevel getLevel() { return null; }
    public ServerPlayer makeMockServerPlayerInLevel() { return null; }
    public void runAfterDelay(long a0, Runnable a1) {}
    public void setBlock(int a0, int a1, int a2, Block a3) {}
    public void setBlock(int a0, int a1, int a2, BlockState a3) {}
    public void setBlock(BlockPos a0, BlockState a1) {}
    public void succeed() {}
}
