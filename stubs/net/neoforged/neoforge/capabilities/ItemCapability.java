// Stand-in of the host (net.neoforged.neoforge.capabilities): generated skeleton.
package net.neoforged.neoforge.capabilities;

public class ItemCapability<T, C> {
    public ItemCapability() {}
}
