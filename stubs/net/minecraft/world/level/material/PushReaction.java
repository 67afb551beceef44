// Stand-in of the host (net.minecraft.world.level.material): how a block reacts to being pushed by a piston.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, BLOCK;
}
