/*
 * Block for stage effect heads. It creates a `StageEffectEntity` and binds that entity's static
 * tick to the registered stage effect entity type.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class StageEffectBlock extends HeadBlock {

    public StageEffectBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds the block from its properties alone through the constructor.
        return simpleCodec(StageEffectBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new StageEffectEntity(position, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // `createTickerHelper` returns a ticker only when the requested type matches the stage
        // effect entity type. For other types it returns null.
        return createTickerHelper(type, ClubLights.STAGE_EFFECT_ENTITY.get(), (l, p, s, e) -> StageEffectEntity.tick(l, p, s, e));
    }
}
