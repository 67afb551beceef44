// Stand-in of the host (net.minecraft.world): the hand an interaction uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND;
}
