// Stand-in of the host (net.minecraft.world.flag): generated skeleton.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static FeatureFlagSet DEFAULT_FLAGS;
    public FeatureFlags() {}
}
