// Stand-in of the host (net.minecraft.world.level.block.state): generated skeleton.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.PushReaction;

public class BlockBehaviour {
    public BlockBehaviour() {}
    public static class Properties {
        public Properties() {}
        public BlockBehaviour.Properties noOcclusion() { return null; }
        public BlockBehaviour.Properties pushReaction(PushReaction a0) { return null; }
        public BlockBehaviour.Properties strength(float a0) { return null; }
        public BlockBehaviour.Properties strength(float a0, float a1) { return null; }
    }
}
