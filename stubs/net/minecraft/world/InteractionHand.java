// Stand-in of the host (net.minecraft.world): generated skeleton.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND;
}
