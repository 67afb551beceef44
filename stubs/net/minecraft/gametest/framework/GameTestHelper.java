// Stand-in of the host (net.minecraft.gametest.framework): a running test's view of its area, its delays and its outcome.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper {
    private record Delayed(long due, Runnable action) {}

    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Delayed> delayed = new ArrayList<>();
    private final List<ServerPlayer> mockPlayers = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /**
     * Only adds the origin to the offset; the host also turns the offset by the test structure's
     * rotation before adding it.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return new BlockPos(origin.getX() + relative.getX(), origin.getY() + relative.getY(), origin.getZ() + relative.getZ());
    }

    public ServerLevel getLevel() { return level; }

    public void setBlock(int x, int y, int z, Block block) { setBlock(new BlockPos(x, y, z), block.defaultBlockState()); }

    public void setBlock(int x, int y, int z, BlockState state) { setBlock(new BlockPos(x, y, z), state); }

    public void setBlock(BlockPos relative, BlockState state) { level.setBlock(absolutePos(relative), state, Block.UPDATE_ALL); }

    public <T> T getBlockEntity(BlockPos relative, Class<T> type) {
        BlockEntity entity = level.getBlockEntity(absolutePos(relative));
        if (!type.isInstance(entity))
            throw new GameTestAssertException("Expected " + type.getSimpleName() + " at " + relative.toShortString() + ", found " + entity);
        return type.cast(entity);
    }

    // A player without a connection, standing at the area's corner.
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setPos(origin.getX() + .5, origin.getY(), origin.getZ() + .5);
        level.addFreshEntity(player);
        mockPlayers.add(player);
        return player;
    }

    public void runAfterDelay(long ticks, Runnable action) { delayed.add(new Delayed(tick + ticks, action)); }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void fail(String message) { throw new GameTestAssertException(message); }

    public void succeed() { succeeded = true; }

    // The runner's side: the outcome so far, and one tick passed (runs the delayed actions now due, in order).
    public boolean succeeded() { return succeeded; }

    public long ticks() { return tick; }

    public void tick() {
        tick++;
        for (Delayed next = due(); next != null && !succeeded; next = due()) {
            delayed.remove(next);
            next.action().run();
        }
    }

    private Delayed due() {
        for (Delayed d : delayed) if (d.due() <= tick) return d;
        return null;
    }

    public void cleanUp() { mockPlayers.forEach(Entity::discard); }
}
