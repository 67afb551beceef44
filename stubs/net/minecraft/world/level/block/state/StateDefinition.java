// Stand-in of the host (net.minecraft.world.level.block.state): generated skeleton.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    public StateDefinition() {}
    public S any() { return null; }
    public static class Builder<O, S> {
        public Builder() {}
        public StateDefinition.Builder<O,S> add(Property<?>... a0) { return null; }
    }
}
