// Stand-in of the host (net.minecraft.core): generated skeleton.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;
    public Direction.Axis getAxis() { return null; }
    public Direction getClockWise() { return null; }
    public Direction getCounterClockWise() { return null; }
    public String getName() { return null; }
    public Direction getOpposite() { return null; }
    public int getStepX() { return 0; }
    public int getStepY() { return 0; }
    public int getStepZ() { return 0; }
    public enum Axis {
        X, Y, Z;
        public boolean isHorizontal() { return false; }
    }
    public static class Plane {
        public static Iterable<Direction> HORIZONTAL;
        public Plane() {}
    }
}
