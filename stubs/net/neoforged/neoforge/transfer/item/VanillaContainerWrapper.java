// Stand-in of the host (net.neoforged.neoforge.transfer.item): generated skeleton.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.SimpleContainer;
import net.neoforged.neoforge.transfer.ResourceHandler;

public class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    public VanillaContainerWrapper() {}
    public static VanillaContainerWrapper of(net.minecraft.world.Container a0) { return null; }
}
