/*
 * Implements the switch and panel blocks, each backed by a PoweredSwitchEntity that ticks only on
 * the server. The state holds three flags plus HeadBlock's MOUNT face and SPIN. HeadMount turns
 * mount and spin into the hit box, the panel button under a click, and a front direction that is
 * used to solve spin again after a rotation or mirror. Only the effect and stage panels are
 * oriented on placement. Plain right-clicks are consumed by useWithoutItem and by the intercept
 * handler, except when a wiring item is in the main hand. Once the block is really gone,
 * SwitchData forgets its position.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Effect switch block (also the effect and stage panels): holds the on, fog and blackout
 *  states and can be mounted on any face, turned by its spin. */
public final class EffectSwitch extends BaseEntityBlock {
    /**
     * Rebuilds the block from its properties; codec() returns it.
     */
    public static final MapCodec<EffectSwitch> CODEC = simpleCodec(EffectSwitch::new);
    public static final BooleanProperty ON = BlockStateProperties.POWERED;
    public static final BooleanProperty FOG = BooleanProperty.create("fog");
    public static final BooleanProperty BLACKOUT = BooleanProperty.create("blackout");

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(
            net.minecraft.core.BlockPos pos, BlockState state) {
        // Each placed switch gets its own entity.
        return new PoweredSwitchEntity(pos, state);
    }

    @Override
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(
            net.minecraft.world.level.Level level, BlockState state,
            net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        // Clients get no ticker. createTickerHelper hands over the server tick only when the
        // entity type matches SWITCH_ENTITY.
        if (level.isClientSide()) return null;
        return createTickerHelper(type, ClubLights.SWITCH_ENTITY.get(), (lvl, pos, st, be) -> PoweredSwitchEntity.tick(lvl, pos, st, be));
    }

    public EffectSwitch(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults are all flags off, mounted UP and spin 0. Every property set here must also be
        // added in createBlockStateDefinition.
        registerDefaultState(stateDefinition.any().setValue(ON, false).setValue(FOG, false)
                .setValue(BLACKOUT, false).setValue(HeadBlock.MOUNT, Direction.UP)
                .setValue(HeadBlock.SPIN, 0));
    }

    /** Flat housing against the mounting face, rotated with mount and spin. */
    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(
            BlockState state, net.minecraft.world.level.BlockGetter level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext ctx) {
        // Corners are in pixels relative to the block centre: a 10 by 10 footprint, 4 pixels
        // thick, on local y -8..-4. Both corners are rotated by mount and spin.
        Vec3 from = HeadMount.rotate(state.getValue(HeadBlock.MOUNT), state.getValue(HeadBlock.SPIN),
                new Vec3(-5, -8, -5));
        Vec3 to = HeadMount.rotate(state.getValue(HeadBlock.MOUNT), state.getValue(HeadBlock.SPIN),
                new Vec3(5, -4, 5));
        // Rotation can swap which corner is lower on an axis, so min and max restore an ordered
        // box, and +8 shifts to the block's 0..16 space. For example, the unrotated corners give
        // 3,0,3 to 13,4,13.
        return Block.box(8 + Math.min(from.x, to.x), 8 + Math.min(from.y, to.y), 8 + Math.min(from.z, to.z),
                8 + Math.max(from.x, to.x), 8 + Math.max(from.y, to.y), 8 + Math.max(from.z, to.z));
    }


    /** Panel button under the hit point. The stage panel has two, split along its local x axis;
     *  the other panels leave the layout to HeadMount.panelButton. */
    public static int button(BlockState state, net.minecraft.world.phys.BlockHitResult hit) {
        if (state.is(ClubLights.STAGE_PANEL.get())) {
            // The hit point taken relative to the block centre.
            net.minecraft.world.phys.Vec3 local = hit.getLocation().subtract(
                    net.minecraft.world.phys.Vec3.atCenterOf(hit.getBlockPos()));
            // The panel's local x axis expressed in world coordinates.
            net.minecraft.world.phys.Vec3 xAxis = de.dallelia.clublights.HeadMount.rotate(
                    state.getValue(HeadBlock.MOUNT), state.getValue(HeadBlock.SPIN),
                    new net.minecraft.world.phys.Vec3(1, 0, 0));
            // The sign of the projection picks the half: negative gives button 0, and zero or
            // positive gives 1.
            return local.dot(xAxis) < 0 ? 0 : 1;
        }
        return HeadMount.panelButton(state.getValue(HeadBlock.MOUNT), state.getValue(HeadBlock.SPIN),
            hit.getLocation().subtract(net.minecraft.world.phys.Vec3.atCenterOf(hit.getBlockPos())));
    }

    /** Panels mount on the clicked face and turn toward the player's eyes; a stage panel on a
     *  wall is turned downward instead. Other switches keep the default state. */
    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext ctx) {
        if (defaultBlockState().is(ClubLights.EFFECT_PANEL.get())
                || defaultBlockState().is(ClubLights.STAGE_PANEL.get())) {
            Direction face = ctx.getClickedFace();
            // Without a player, a zero vector is passed on as the view.
            net.minecraft.world.phys.Vec3 view = ctx.getPlayer() == null ? net.minecraft.world.phys.Vec3.ZERO
                    : ctx.getPlayer().getEyePosition().subtract(net.minecraft.world.phys.Vec3.atCenterOf(ctx.getClickedPos()));
            // A stage panel on a horizontal face solves spin against straight down. On the floor
            // or ceiling it uses the view, and the effect panel always uses panelSpinFor.
            int spin = this == ClubLights.STAGE_PANEL.get()
                    ? HeadMount.spinFor(face, face.getAxis().isHorizontal()
                    ? new net.minecraft.world.phys.Vec3(0, -1, 0) : view)
                    : HeadMount.panelSpinFor(face, view);
            return defaultBlockState().setValue(HeadBlock.MOUNT, face).setValue(HeadBlock.SPIN, spin);
        }
        // Other switches keep mount UP and spin 0, whatever face was clicked.
        return defaultBlockState();
    }

    @Override
    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) {
        // The front is taken from the old mount and spin, rotated, and spin is solved again for
        // the new mount. This keeps a panel facing the same way relative to the structure it sits
        // in.
        Direction mount = rotation.rotate(state.getValue(HeadBlock.MOUNT));
        Direction front = rotation.rotate(HeadMount.frontDirection(
                state.getValue(HeadBlock.MOUNT), state.getValue(HeadBlock.SPIN)));
        return state.setValue(HeadBlock.MOUNT, mount)
                .setValue(HeadBlock.SPIN, HeadMount.spinFor(mount,
                        new net.minecraft.world.phys.Vec3(front.getStepX(), front.getStepY(), front.getStepZ())));
    }

    @Override
    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        // Same approach as rotate, but the mount and front are mirrored instead.
        Direction mount = mirror.mirror(state.getValue(HeadBlock.MOUNT));
        Direction front = mirror.mirror(HeadMount.frontDirection(
                state.getValue(HeadBlock.MOUNT), state.getValue(HeadBlock.SPIN)));
        return state.setValue(HeadBlock.MOUNT, mount)
                .setValue(HeadBlock.SPIN, HeadMount.spinFor(mount,
                        new net.minecraft.world.phys.Vec3(front.getStepX(), front.getStepY(), front.getStepZ())));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // MOUNT and SPIN are HeadBlock's properties, shared so HeadMount can read them here.
        builder.add(ON, FOG, BLACKOUT, HeadBlock.MOUNT, HeadBlock.SPIN);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Reports success without changing state, which ends the click here.
        return InteractionResult.SUCCESS;
    }

    /** Cancels server-side right-clicks on switches as a success, unless the main hand holds an
     *  address tool, cable tool or cable part. */
    public static void intercept(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // With an address tool, cable tool or cable part in the main hand, the event is left alone
        // so those items can act on the switch. Client-side events are also untouched.
        if (event.getEntity().getMainHandItem().getItem() instanceof AddressTool
                || event.getEntity().getMainHandItem().getItem() instanceof CableTool
                || event.getEntity().getMainHandItem().getItem() instanceof CablePartItem
                || event.getLevel().isClientSide()) return;
        // Only clicks on this block type are intercepted.
        if (!(event.getLevel().getBlockState(event.getPos()).getBlock() instanceof EffectSwitch)) return;
        // Cancelling stops the rest of the click handling, and SUCCESS is the result reported for
        // it.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * The check below is false when the position still holds a state of this same block, so the
     * stored switch data survives a mere state change.
     */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, net.minecraft.server.level.ServerLevel level,
                                               BlockPos pos, boolean movedByPiston) {
        // Forget the switch only if this block is really gone from the position.
        if (!level.getBlockState(pos).is(this)) SwitchData.get(level).forget(level, pos);
        // The inherited neighbour handling still runs after SwitchData is updated.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
