// Stand-in of the host (net.minecraft.world.item.context): where and how a block item places its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private static final Direction[] BY_YAW = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        replaceClicked = getLevel().getBlockState(getHitResult().getBlockPos()).canBeReplaced(this);
    }

    // The clicked block when it can be replaced (e.g. air or grass), else its neighbour on the clicked face.
    @Override public BlockPos getClickedPos() {
        BlockPos clicked = getHitResult().getBlockPos();
        return replaceClicked ? clicked : clicked.relative(getClickedFace());
    }

    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this); }

    // The direction the player faces, from the yaw: 0 south, 90 west, 180 north, 270 east.
    public Direction getHorizontalDirection() {
        if (getPlayer() == null) return Direction.NORTH;
        return BY_YAW[(int) Math.floor(getPlayer().getYRot() / 90.0 + 0.5) & 3];
    }
}
