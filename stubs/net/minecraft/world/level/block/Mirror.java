// Stand-in of the host (net.minecraft.world.level.block): a reflection across a vertical plane.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    // LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west.
    private Direction.Axis flipped() {
        return switch (this) {
            case NONE -> null;
            case LEFT_RIGHT -> Direction.Axis.Z;
            case FRONT_BACK -> Direction.Axis.X;
        };
    }

    public Rotation getRotation(Direction direction) {
        return direction.getAxis() == flipped() ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    public Direction mirror(Direction direction) {
        return direction.getAxis() == flipped() ? direction.getOpposite() : direction;
    }
}
