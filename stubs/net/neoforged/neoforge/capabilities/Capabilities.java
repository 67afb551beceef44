// Stand-in of the host (NeoForge capabilities): the energy, fluid and item capabilities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;

public final class Capabilities {
    private Capabilities() {}

    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("neoforge", path); }

    public static final class Energy {
        public static final BlockCapability<EnergyHandler, Direction> BLOCK = new BlockCapability<>(id("energy"), null);

        private Energy() {}
    }

    public static final class Fluid {
        public static final BlockCapability<ResourceHandler<FluidResource>, Direction> BLOCK = new BlockCapability<>(id("fluid_handler"), null);
        public static final ItemCapability<ResourceHandler<FluidResource>, ItemAccess> ITEM = new ItemCapability<>(id("fluid_handler_item"));

        private Fluid() {}
    }

    /**
     * Only a chest block entity gets an item handler here, while NeoForge also gives one to other
     * vanilla container blocks such as furnaces and hoppers.
     */
    public static final class Item {
        // The host's chests expose their slots.
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK = new BlockCapability<>(id("item_handler"),
                (level, pos, state, blockEntity, side) -> blockEntity instanceof ChestBlockEntity chest ? VanillaContainerWrapper.of(chest) : null);

        private Item() {}
    }
}
