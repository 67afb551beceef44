package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Wall shelf with ten compartments, two columns of five, laid out as RecordRenderer draws the
 * discs. Clicks act on the compartment looked at; only an empty hand opens the shelf's menu.
 */
public final class DiscShelfBlock extends BaseEntityBlock {
    static final MapCodec<DiscShelfBlock> CODEC = simpleCodec(DiscShelfBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public DiscShelfBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
    // The shelf's front faces the placing player.
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new DiscShelfEntity(pos, state); }

    /**
     * Even slots sit 0.72 across the front and odd ones 0.28, seen as on a NORTH shelf, where
     * across is x; the other facings turn it with the block. Rows are 0.175 apart from 0.098, and a
     * hit counts for the nearest row.
     */
    public static int slot(BlockState state, BlockPos pos, Vec3 hit) {
        double x = hit.x - pos.getX(), z = hit.z - pos.getZ();
        double across = switch (state.getValue(FACING)) {
            case SOUTH -> 1 - x;
            case EAST -> z;
            case WEST -> 1 - z;
            default -> x;
        };
        int row = Math.clamp(Math.round((hit.y - pos.getY() - 0.098) / 0.175), 0, 4);
        return row * 2 + (across >= 0.5 ? 0 : 1);
    }

    /** Insert, take out or open the shelf, without any menu for the first two. */
    public static void interact(ServerLevel level, BlockPos pos, ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(pos);
        if (player.isSpectator() || !(state.getBlock() instanceof DiscShelfBlock)
                || !(level.getBlockEntity(pos) instanceof DiscShelfEntity shelf)) return;
        int slot = slot(state, pos, hit.getLocation());
        ItemStack held = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            if (shelf.getItem(slot).isEmpty()) return;
            ItemStack disc = shelf.removeItem(slot, 1);
            if (!player.getInventory().add(disc)) player.drop(disc, false);
        } else if (PressedDisc.accepted(held)) {
            if (shelf.getItem(slot).isEmpty()) shelf.setItem(slot, held.consumeAndReturn(1, player));
            else player.sendOverlayMessage(ClubText.component("Dieses Fach ist belegt. Geduckt rechtsklicken zum Herausnehmen."));
        } else if (held.isEmpty()) {
            Component title = Component.translatable(state.getBlock().getDescriptionId());
            // The buffer is read by DiscStorageMenu: size, owner slot (none), then the position.
            player.openMenu(new MenuProvider() {
                @Override public Component getDisplayName() { return title; }
                @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player viewer) {
                    return new DiscStorageMenu(id, inventory, shelf, -1, pos);
                }
            }, buffer -> { buffer.writeVarInt(10); buffer.writeVarInt(-1); buffer.writeBlockPos(pos); });
        }
    }

    /** The server handles every click on a shelf itself; the client leaves it to the server. */
    public static void intercept(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)
                || !(level.getBlockState(event.getPos()).getBlock() instanceof DiscShelfBlock)) return;
        interact(level, event.getPos(), player, event.getHand(), event.getHitVec());
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
