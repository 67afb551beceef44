// Stand-in of the host (net.minecraft.world.flag): generated skeleton.
package net.minecraft.world.flag;

public class FeatureFlagSet {
    public FeatureFlagSet() {}
}
