// Stand-in of the host (net.minecraft.world.level.block): generated skeleton.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    ;
    public Direction rotate(Object a0) { return null; }
}
