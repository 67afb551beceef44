// Stand-in of the host (net.minecraft.world.level.block.state.properties): generated skeleton.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static EnumProperty<Direction.Axis> AXIS;
    public static EnumProperty<Direction> FACING;
    public static EnumProperty<Direction> HORIZONTAL_FACING;
    public static BooleanProperty POWERED;
    public BlockStateProperties() {}
}
