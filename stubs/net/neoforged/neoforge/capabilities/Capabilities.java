// Stand-in of the host (net.neoforged.neoforge.capabilities): generated skeleton.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

public class Capabilities {
    public Capabilities() {}
    public static class Energy {
        public static BlockCapability<EnergyHandler,Direction> BLOCK;
        public Energy() {}
    }
    public static class Fluid {
        public static BlockCapability<ResourceHandler<FluidResource>,Direction> BLOCK;
        public static ItemCapability<ResourceHandler<FluidResource>,ItemAccess> ITEM;
        public Fluid() {}
    }
    public static class Item {
        public static BlockCapability<ResourceHandler<ItemResource>,Direction> BLOCK;
        public Item() {}
    }
}
