/*
 * Places a block that carries a FloorEntity and gives it a ticker for each side of the game. On
 * the client each tile can puff ground-fog particles upward. A static budget caps the particles
 * that all tiles of one level emit in a single game tick. A tile emits only when its sixth value
 * is nonzero and a player stands within 24 blocks.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import java.lang.ref.WeakReference;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class FloorBlock extends BaseEntityBlock {
    public static final MapCodec<FloorBlock> CODEC = BaseEntityBlock.simpleCodec(FloorBlock::new);
    // Per-tick particle budget shared by all floor tiles of one level
    private static WeakReference<Level> budgetLevel = new WeakReference<>(null);
    private static long budgetTick = -1L;
    private static int emitted;

    public FloorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FloorEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        BlockHitResult hit
    ) {
        // Reports success for empty-handed use without changing anything.
        return InteractionResult.SUCCESS;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
        Level level,
        BlockState state,
        BlockEntityType<T> type
    ) {
        return createTickerHelper(
            type,
            ClubLights.FLOOR_ENTITY.get(),
            level.isClientSide()
                ? (l, p, s, floor) -> clientTick(l, p, s, floor)
                : (l, p, s, headEntity) -> HeadEntity.serverTick(l, p, s, headEntity)
        );
    }

    private static void clientTick(Level level, BlockPos pos, BlockState state, FloorEntity entity) {
        // A value array shorter than six entries, or a zero in entry 5, disables fog for the tile.
        if (entity.values.length < 6 || entity.values[5] == 0
            || level.getNearestPlayer(
                pos.getX() + 0.5,
                pos.getY() + 1,
                pos.getZ() + 0.5,
                24,
                false
            ) == null
        ) {
            return;
        }
        long tick = level.getGameTime();
        // The first tile ticked in a new game tick, or in another level, resets the shared count.
        if (level != budgetLevel.get() || tick != budgetTick) {
            budgetLevel = new WeakReference<>(level);
            budgetTick = tick;
            emitted = 0;
        }
        // Staggering by position lets each tile try only every fourth tick. With nextInt(255)
        // returning 0..254, entry 5 acts as a chance out of 255: 128 passes about half the time,
        // and 255 always does.
        if (emitted >= 40
            || Math.floorMod(tick + pos.asLong(), 4) != 0
            || level.getRandom().nextInt(255) >= entity.values[5]
        ) {
            return;
        }
        for (int i = 0; i < 2 && emitted < 40; i++) {
            // Each puff drifts outward in a random horizontal direction at 0.04 to 0.065 blocks
            // per tick and starts 1.08 to 1.30 above the block's base.
            double angle = level.getRandom().nextDouble() * Math.PI * 2;
            double speed = 0.04 + level.getRandom().nextDouble() * 0.025;
            level.addParticle(
                ClubLights.GROUND_FOG.get(),
                pos.getX() + 0.5,
                pos.getY() + 1.08 + level.getRandom().nextDouble() * 0.22,
                pos.getZ() + 0.5,
                Math.cos(angle) * speed,
                0,
                Math.sin(angle) * speed
            );
            emitted++;
        }
    }
}
