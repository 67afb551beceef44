/*
 * Defines a horizontally facing block with a block entity whose behavior depends on the integer
 * kind given at construction. The block entity ticks on the server only. Kind 3 is a redstone
 * source driven by the entity's stored power. Kinds up to 2 open a menu when used, and kind 2 also
 * lets a sneaking player toggle power.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public final class UtilityBlock extends BaseEntityBlock {
    /**
     * Fixed per block instance; every behavior check below branches on it.
     */
    public final int kind;

    public UtilityBlock(BlockBehaviour.Properties p, int kind) {
        super(p); this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }
    /**
     * The codec captures this instance's kind so decoded blocks keep the same kind.
     */
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(p -> new UtilityBlock(p, kind)); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(BlockStateProperties.HORIZONTAL_FACING); }
    /**
     * The block faces the player who places it.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext c) { return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, c.getHorizontalDirection().getOpposite()); }

    /** Art 3 sendet ein Redstone-Signal, solange der Ladestand höchstens ein Fünftel beträgt. */
    @Override protected boolean isSignalSource(BlockState s) { return kind == 3; }
    @Override protected int getSignal(BlockState s, BlockGetter l, BlockPos p, Direction d) {
        // Integer division sets the threshold. Example: capacity 1000 gives 200, so 200 or less
        // emits full strength 15 toward every direction. A capacity below 5 gives a threshold of
        // 0, so only an empty store emits. Without a UtilityEntity the signal is 0.
        return kind == 3 && l.getBlockEntity(p) instanceof UtilityEntity u
                && u.power.getAmountAsInt() <= u.power.getCapacityAsInt() / 5 ? 15 : 0;
    }

    @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s) { return new UtilityEntity(p, s); }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t) {
        // Clients get no ticker; the server ticks every UtilityEntity of this block.
        return l.isClientSide() ? null : createTickerHelper(t, ClubLights.UTILITY_ENTITY.get(), (level, pos, state, entity) -> UtilityEntity.tick(level, pos, state, entity));
    }

    @Override protected InteractionResult useWithoutItem(BlockState s, Level l, BlockPos p, Player player, BlockHitResult hit) {
        // Sneak-use on kind 2 toggles power on the server only and never for spectators, and it
        // opens no menu.
        if (kind == 2 && player.isShiftKeyDown()) { if (!l.isClientSide() && !player.isSpectator() && l.getBlockEntity(p) instanceof UtilityEntity u) u.togglePower(); return InteractionResult.SUCCESS; }
        if (kind <= 2 && !l.isClientSide() && l.getBlockEntity(p) instanceof UtilityEntity u && !player.isShiftKeyDown()) {
            // Kind 2 opens its menu with no extra data; lower kinds also write the position and
            // kind into the opening buffer.
            if (kind == 2) player.openMenu(u); else player.openMenu(u, buf -> { buf.writeBlockPos(p); buf.writeVarInt(kind); });
        }
        // Kinds above 2, and calls on the client, report success without doing anything.
        return InteractionResult.SUCCESS;
    }
}
