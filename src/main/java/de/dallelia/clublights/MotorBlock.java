/*
 * Defines a motor block whose behavior splits on one check: the switch variant, detected by
 * comparing the block's default state with the MOTOR_SWITCH block, stores its panel orientation as
 * a mount face plus a spin step, while every other block built from this class simply faces the
 * placer. Each block carries a MotorEntity that is ticked through the registered entity type and
 * that receives commands from panel clicks. Two static handlers take block events: one cancels
 * breaking an engaged motor, the other cancels placements on positions that a rig claims.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class MotorBlock extends BaseEntityBlock {
    public static final MapCodec<MotorBlock> CODEC = simpleCodec(MotorBlock::new);
    /**
     * Reuses HeadBlock's mount property, so motor states share that property object and its value
     * set with head blocks.
     */
    public static final EnumProperty<Direction> FACING = HeadBlock.MOUNT;

    public MotorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HeadBlock.SPIN, 0));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING, HeadBlock.SPIN); }

    @Override public BlockState getStateForPlacement(BlockPlaceContext c) {
        // The test is on this block's own default state, so it selects the variant per registered
        // block, not per click. The vector from the block center to the player's eye picks the
        // spin; without a player it is zero.
        if (defaultBlockState().is(ClubLights.MOTOR_SWITCH.get())) {
            Direction mount = c.getClickedFace();
            Vec3 towardPlayer = c.getPlayer() == null ? Vec3.ZERO
                    : c.getPlayer().getEyePosition().subtract(Vec3.atCenterOf(c.getClickedPos()));
            return defaultBlockState().setValue(FACING, mount)
                    .setValue(HeadBlock.SPIN, HeadMount.panelSpinFor(mount, towardPlayer));
        }
        // Non-switch variants face back toward the placer and keep spin 0 from the default state.
        return defaultBlockState().setValue(FACING, c.getHorizontalDirection().getOpposite());
    }

    @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        if (!s.is(ClubLights.MOTOR_SWITCH.get())) return Block.box(2, 0, 2, 14, 14, 14);
        // Unrotated, the two corners span x and z from -5 to 5 and y from -8 to -4 pixels around
        // the center, giving the box 3..13, 0..4, 3..13 after the +8 shift. Rotation can swap
        // which corner is smaller on an axis, so each axis takes the min and the max.
        Vec3 endpoint = HeadMount.rotate(s.getValue(FACING), s.getValue(HeadBlock.SPIN), new Vec3(-5, -8, -5));
        Vec3 endpoint2 = HeadMount.rotate(s.getValue(FACING), s.getValue(HeadBlock.SPIN), new Vec3(5, -4, 5));
        return Block.box(8 + Math.min(endpoint.x, endpoint2.x),8 + Math.min(endpoint.y, endpoint2.y),8+Math.min(endpoint.z, endpoint2.z),
        8 + Math.max(endpoint.x, endpoint2.x),8 + Math.max(endpoint.y, endpoint2.y),8+Math.max(endpoint.z, endpoint2.z));
    }
    @Override protected BlockState rotate(BlockState s, Rotation r) {
        Direction mount = r.rotate(s.getValue(FACING));
        // Spin is relative to the mount face, so rotating FACING alone would turn the panel's
        // front the wrong way; the front is transformed separately and the spin is recomputed from
        // the new mount and front.
        Direction front = r.rotate(HeadMount.frontDirection(s.getValue(FACING), s.getValue(HeadBlock.SPIN)));
        return s.setValue(FACING, mount).setValue(HeadBlock.SPIN,
                HeadMount.spinFor(mount, new Vec3(front.getStepX(), front.getStepY(), front.getStepZ())));
    }
    @Override protected BlockState mirror(BlockState s, Mirror r) {
        Direction mount = r.mirror(s.getValue(FACING));
        // Same recomputation as rotate, with the mirror applied to both the mount and the front.
        Direction front = r.mirror(HeadMount.frontDirection(s.getValue(FACING), s.getValue(HeadBlock.SPIN)));
        return s.setValue(FACING, mount).setValue(HeadBlock.SPIN,
                HeadMount.spinFor(mount, new Vec3(front.getStepX(), front.getStepY(), front.getStepZ())));
    }

    @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s) { return new MotorEntity(p, s); }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t) {
        // The helper yields a ticker only when the requested type is MOTOR_ENTITY, and it is
        // returned on both logical sides.
        return createTickerHelper(t, ClubLights.MOTOR_ENTITY.get(), (level, pos, state, entity) -> MotorEntity.tick(level, pos, state, entity));
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                         BlockHitResult hit) {
        // Only the server acts, only on the switch variant, and sneaking players skip the panel.
        if (!level.isClientSide() && state.is(ClubLights.MOTOR_SWITCH.get()) && !player.isShiftKeyDown()
                && level.getBlockEntity(pos) instanceof MotorEntity motor) {
            try {
                int button = HeadMount.panelButton(state.getValue(FACING), state.getValue(HeadBlock.SPIN),
                        hit.getLocation().subtract(Vec3.atCenterOf(pos)));
                // Button 0 sends command 1, button 1 sends command 3, and any other button sends
                // command 2. A rejected command's exception message is used as a translation key
                // for the overlay.
                motor.command(button == 0 ? 1 : button == 1 ? 3 : 2);
            } catch (IllegalArgumentException ex) {
                player.sendOverlayMessage(Component.translatable(ex.getMessage()));
            }
        }
        // SUCCESS is returned in every case, including the client side and non-switch blocks, so
        // the click is always consumed.
        return InteractionResult.SUCCESS;
    }

    public static void protect(BreakBlockEvent e) {
        // While the motor reports engaged, breaking is cancelled and the breaker is shown the
        // rig.error.release message.
        if (e.getLevel().getBlockEntity(e.getPos()) instanceof MotorEntity motor && motor.engaged()) {
            e.setCanceled(true);
            e.getPlayer().sendOverlayMessage(Component.translatable("rig.error.release"));
        }
    }

    /** Cancels placements inside a rig's reserved return zone, except while the rig itself is capturing. */
    public static void reserveHome(BlockEvent.EntityPlaceEvent e) {
        // Placement is allowed during a capture, in accessors that are not a Level, and wherever
        // RigRuntime reports no owner for the position.
        if (RigRuntime.capturing || !(e.getLevel() instanceof Level level)
                || RigRuntime.owner(level, e.getPos()) == null) {
            return;
        }
        e.setCanceled(true);
        // The cancel applies on both sides; the message is sent only on the server and only to
        // placers that are players.
        if (!level.isClientSide() && e.getEntity() instanceof Player owner) {
            owner.sendOverlayMessage(Component.translatable("rig.error.reserved"));
        }
    }
}
