// Stand-in of the host (net.minecraft.world.flag): a set of enabled game features (always the default one).
package net.minecraft.world.flag;

public class FeatureFlagSet {
}
