// Stand-in of the host (net.minecraft.world.level.block.state.properties): generated skeleton.
package net.minecraft.world.level.block.state.properties;

public class Property<T extends Comparable<T>> {
    public Property() {}
}
