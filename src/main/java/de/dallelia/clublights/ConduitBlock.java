package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The cable bundle: its ConduitEntity holds the lanes. TrussBlock builds on it. */
public class ConduitBlock extends BaseEntityBlock {
    public ConduitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(ConduitBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new ConduitEntity(position, state);
    }

    /** A fixed core, whatever lanes run through, so rigs may cache it. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return Block.box(4, 4, 4, 12, 12, 12);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos position, BlockState state, Player player) {
        // Each lane drops its cable item when a player breaks the block. This runs while the block entity
        // still exists; a rig capturing the block removes it without this call.
        if (!level.isClientSide() && level.getBlockEntity(position) instanceof ConduitEntity cable)
            for (int lane = 0; lane < 6; lane++) if (cable.has(lane))
                Containers.dropItemStack(level, position.getX() + .5, position.getY() + .5, position.getZ() + .5,
                        new ItemStack(Infrastructure.cableItem(lane)));
        return super.playerWillDestroy(level, position, state, player);
    }
}
