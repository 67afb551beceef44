// Stand-in of the host (net.minecraft.world.level.block.state.properties): generated skeleton.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    public EnumProperty() {}
}
