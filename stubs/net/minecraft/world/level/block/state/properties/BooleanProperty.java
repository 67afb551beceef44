// Stand-in of the host (net.minecraft.world.level.block.state.properties): generated skeleton.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty() {}
    public static BooleanProperty create(String a0) { return null; }
}
