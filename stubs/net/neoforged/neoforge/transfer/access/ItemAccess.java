// Stand-in of the host (net.neoforged.neoforge.transfer.access): generated skeleton.
package net.neoforged.neoforge.transfer.access;

import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.transfer.ResourceHandler;

public class ItemAccess {
    public ItemAccess() {}
    public static ItemAccess forHandlerIndex(Object a0, int a1) { return null; }
    public int getAmount() { return 0; }
    public ResourceHandler getCapability(ItemCapability a0) { return null; }
}
