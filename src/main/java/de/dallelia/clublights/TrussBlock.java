/*
 * Defines a truss block that players can climb like a ladder from its sides but not from within
 * its own column. climb runs after each player tick: it looks for a truss touching the slightly
 * widened player box whose column does not hold the player's center. If one is found, it limits
 * fall and horizontal speed, and lifts the player while pushing into it. isLadder applies a
 * matching side-only rule for entities in general. Pushing against the full-cube collision shape
 * is what sets horizontalCollision.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class TrussBlock extends ConduitBlock {
    public static void climb(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Spectators, elytra gliders and flying players are left alone.
        if (player.isSpectator() || player.isFallFlying() || player.getAbilities().flying) return;
        // Widened by 0.06 horizontally so a truss directly beside the player is found even though
        // the collision box only touches it.
        var playerBox = player.getBoundingBox().inflate(0.06D, 0.0D, 0.06D);
        Level level = player.level();
        boolean foundTruss = false;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(playerBox.minX, playerBox.minY, playerBox.minZ),
                BlockPos.containing(playerBox.maxX, playerBox.maxY, playerBox.maxZ))) {
            if (!(level.getBlockState(pos).getBlock() instanceof TrussBlock)) continue;
            // A truss whose column holds the player's center, as when standing on or inside it,
            // does not count; only ones beside the player do.
            if (player.getX() > pos.getX() && player.getX() < pos.getX() + 1
                    && player.getZ() > pos.getZ() && player.getZ() < pos.getZ() + 1) continue;
            foundTruss = true; break;
        }
        if (!foundTruss) return;

        Vec3 m = player.getDeltaMovement();
        // Example: falling at -0.5 per tick is capped to -0.15; sneaking turns any descent into 0,
        // and pushing against a block climbs at 0.20 unless sneaking.
        double ladderY = Math.max(m.y, -0.15D);
        if (player.isShiftKeyDown() && ladderY < 0.0D) ladderY = 0.0D;
        if (player.horizontalCollision && !player.isShiftKeyDown()) ladderY = 0.20D;
        player.setDeltaMovement(Math.clamp(m.x, -0.15D, 0.15D), ladderY, Math.clamp(m.z, -0.15D, 0.15D));
        // Clears accumulated fall distance so leaving the truss does not carry fall damage.
        player.resetFallDistance();
    }

    public TrussBlock(BlockBehaviour.Properties p) { super(p); registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.AXIS, Direction.Axis.Y)); }
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(TrussBlock::new); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(BlockStateProperties.AXIS); }
    /**
     * The axis follows the clicked face, so placing against a wall lays the truss horizontally.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext c) { return defaultBlockState().setValue(BlockStateProperties.AXIS, c.getClickedFace().getAxis()); }
    /**
     * The outline is inset by one pixel on every side, while collision stays a full cube.
     */
    @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Block.box(1,1,1,15,15,15); }

    /** Gilt als Leiter, wenn das Wesen seitlich außerhalb des Blocks steht. */
    @Override public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
        AABB b = entity.getBoundingBox();
        // True when the entity box ends within 0.08 of a block edge, or lies wholly beyond that
        // edge, on any side, so it is beside the column rather than inside it.
        return b.maxX <= pos.getX() + 0.08 || b.minX >= pos.getX() + 0.92
                || b.maxZ <= pos.getZ() + 0.08 || b.minZ >= pos.getZ() + 0.92;
    }
    @Override protected VoxelShape getCollisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.block(); }
}
