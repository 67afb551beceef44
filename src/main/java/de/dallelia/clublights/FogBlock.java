/*
 * Defines the fog machine block, which faces horizontally and is backed by a FogEntity. Placement
 * turns the front toward the placer. Using the block opens the entity's menu, or toggles its power
 * while sneaking. Removal drops the entity's items. Each tick runs FogEntity.tick on the server
 * and clientTick on the client, which spawns fog particles from the front face, scaled by the
 * entity's first value and typed by its fluid kind.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class FogBlock extends BaseEntityBlock {
    /**
     * BaseEntityBlock needs this codec; it rebuilds the block from its properties alone.
     */
    public static final MapCodec<FogBlock> CODEC = simpleCodec(FogBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public FogBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Facing defaults to north until placement picks one.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal look direction, so the front points back at the
        // player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FogEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Fixed box in sixteenths, 12 wide, 12 high and 14 deep, the same for every facing.
        return Block.box(2, 0, 1, 14, 12, 15);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hit) {
        // Only the server acts; both sides return SUCCESS so the click is consumed.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof FogEntity fog) {
            if (player.isShiftKeyDown())
                fog.togglePower();
            else player.openMenu(fog);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper gives a ticker only when type is the fog entity type; the side picks
        // which tick runs.
        return createTickerHelper(
                type,
                ClubLights.FOG_ENTITY.get(),
                level.isClientSide()
                        ? (tickLevel, pos, tickState, fog) -> clientTick(tickLevel, pos, tickState, fog)
                        : FogEntity::tick);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        // Items drop only when the position now holds a different block, not on a state change of
        // this one, and not while RigRuntime.capturing is set.
        if (!RigRuntime.capturing && !level.getBlockState(pos).is(this) && level.getBlockEntity(pos) instanceof FogEntity fog)
            Containers.dropContents(level, pos, fog);
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, FogEntity fog) {
        // Nothing spawns when values[0] is 0 or when no player is within 32 blocks of the point
        // RigRuntime.point gives for the block centre.
        if (fog.values[0] == 0
                || level.getNearestPlayer(RigRuntime.point(level, pos, Vec3.atCenterOf(pos), 0).x,
                        RigRuntime.point(level, pos, Vec3.atCenterOf(pos), 0).y,
                        RigRuntime.point(level, pos, Vec3.atCenterOf(pos), 0).z,
                        32, false) == null)
            return;
        // FogOutput.count turns the level and a random draw into this tick's particle count.
        int count = FogOutput.count(fog.values[0], level.getRandom().nextDouble());
        Direction direction = state.getValue(FACING);
        for (int i = 0; i < count; i++) {
            double spread = 0.07;
            // Jet speed grows with values[0]; the multiply comes first, so the division is not
            // integer: 255 gives 0.22, and 128 gives about 0.13 + 0.045 = 0.175 blocks per tick.
            double jet = 0.13 + 0.09 * fog.values[0] / 255;
            // Particles start 0.48 blocks from the centre toward the facing side, and sideways
            // jitter of up to ±0.035 is added to their velocity.
            double x = pos.getX() + 0.5 + direction.getStepX() * 0.48;
            double z = pos.getZ() + 0.5 + direction.getStepZ() * 0.48;
            double vx = direction.getStepX() * jet + (level.getRandom().nextDouble() - 0.5) * spread;
            double vz = direction.getStepZ() * jet + (level.getRandom().nextDouble() - 0.5) * spread;
            // Position and velocity are mapped through the pose RigRuntime.pose returns for this
            // block before the particle is added.
            var pose = RigRuntime.pose(level, pos, 0);
            var point = pose.point(new Vec3(x, pos.getY() + 0.32, z));
            // Upward drift stays small, between 0.003 and 0.006 per tick.
            var velocity = pose.direction(new Vec3(vx, 0.003 + level.getRandom().nextDouble() * 0.003, vz));
            level.addParticle(ClubLights.FOG_PARTICLES.get(fog.fluidKind()).get(),
                    point.x, point.y, point.z, velocity.x, velocity.y, velocity.z);
        }
    }
}
