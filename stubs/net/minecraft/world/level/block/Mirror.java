// Stand-in of the host (net.minecraft.world.level.block): generated skeleton.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    ;
    public <R__> R__ getRotation(Object a0) { return null; }
    public Direction mirror(Object a0) { return null; }
}
