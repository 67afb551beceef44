// Stand-in of the host (net.minecraft.core): generated skeleton.
package net.minecraft.core;

public class HolderLookup {
    public HolderLookup() {}
    public interface Provider {
    }
}
