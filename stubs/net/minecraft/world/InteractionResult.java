// Stand-in of the host (net.minecraft.world): generated skeleton.
package net.minecraft.world;

public class InteractionResult {
    public static InteractionResult FAIL;
    public static InteractionResult PASS;
    public static InteractionResult SUCCESS;
    public static InteractionResult TRY_WITH_EMPTY_HAND;
    public InteractionResult() {}
}
