// Stand-in of the host (net.neoforged.neoforge.transfer.fluid): generated skeleton.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.component.DataComponentType;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;

public class ItemAccessFluidHandler implements ResourceHandler<FluidResource> {
    public ItemAccessFluidHandler() {}
    public ItemAccessFluidHandler(ItemAccess a0, DataComponentType a1, int a2) {}
    protected ItemResource update(ItemResource a0, int a1, FluidResource a2, int a3) { return null; }
}
