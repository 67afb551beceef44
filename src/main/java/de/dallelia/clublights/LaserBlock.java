/*
 * Defines a laser projector block that keeps all of HeadBlock's mounting and turning behaviour and
 * only swaps in its own codec, block entity and ticker. Each placed block gets a LaserEntity, and
 * the server ticks it through the same HeadEntity.serverTick path that heads use.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Laser projector; mounted and turned like a head, so it keeps MOUNT and SPIN. */
public final class LaserBlock extends HeadBlock {
    public static final MapCodec<LaserBlock> CODEC = simpleCodec(LaserBlock::new);

    public LaserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<LaserBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        // Every laser block state gets a LaserEntity, whatever its MOUNT or SPIN values.
        return new LaserEntity(position, state);
    }

    /**
     * createTickerHelper returns a ticker only when the requested type is LASER_ENTITY, and null
     * for any other block entity type.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks, as for every head.
        return level.isClientSide() ? null : createTickerHelper(type, ClubLights.LASER_ENTITY.get(),
                (tickLevel, pos, tickState, entity) -> HeadEntity.serverTick(tickLevel, pos, tickState, entity));
    }
}
