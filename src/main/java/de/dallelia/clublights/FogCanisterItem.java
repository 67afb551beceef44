/*
 * Adds the canister tooltip lines: the stored amount against the capacity in litres, the fluid's
 * name when the canister is filled, and a fixed description line.
 */
package de.dallelia.clublights;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** Fog fluid canister; the tooltip shows its fill level and fluid kind. */
public final class FogCanisterItem extends Item {
    public FogCanisterItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        SimpleFluidContent fluid = stack.getOrDefault(FogFluids.CONTENT.get(), SimpleFluidContent.EMPTY);
        // Capacity goes through integer division by 1000, so a capacity of 5000 prints 5 L; the
        // amount is formatted by FogFluids.volume.
        out.accept(Component.literal(FogFluids.volume(fluid.getAmount()) + " / " + FogFluids.capacity(stack) / 1000 + " L"));
        // An empty canister skips the fluid name; otherwise FogFluids.kind indexes NAMES to build
        // the translation key.
        if (!fluid.isEmpty()) out.accept(Component.translatable(
                "fluid_type.clublights.fog_" + FogFluids.NAMES[FogFluids.kind(FluidResource.of(fluid.copy()))]));
        out.accept(Component.translatable("tooltip.clublights.fog_canister"));
    }
}
