// Stand-in of the host (net.minecraft.world.level.block.state.properties): generated skeleton.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    public IntegerProperty() {}
    public static IntegerProperty create(String a0, int a1, int a2) { return null; }
}
