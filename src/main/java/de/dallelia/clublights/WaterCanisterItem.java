/*
 * Stores up to `litres` × 1000 units of water on a single-item stack in the FogFluids content
 * component, and fills it by using it on a water source block. Each successful use removes the
 * source through BucketPickup and adds exactly 1000 units. The static capacity and amount helpers
 * are the only path to the stored value, and they clamp it to the capacity. The tooltip shows the
 * current volume and the size in litres.
 */
package de.dallelia.clublights;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

public final class WaterCanisterItem extends Item {
	/**
	 * Size in litres. The capacity is this times 1000, so a 5-litre canister holds 5000.
	 */
	public final int litres;

	public WaterCanisterItem(Properties props, int size) {
		super(props.stacksTo(1));
		litres = size;
	}

	/**
	 * Gives 0 for any stack that is not a canister, and amount() uses this as its guard.
	 */
	public static int capacity(ItemStack stack) { return stack.getItem() instanceof WaterCanisterItem canister ? canister.litres * 1000 : 0; }

	public static int amount(ItemStack stack) {
		if (capacity(stack) == 0) return 0;
		SimpleFluidContent content = stack.getOrDefault(FogFluids.CONTENT.get(), SimpleFluidContent.EMPTY);
		// An empty component or any fluid other than water reads as 0. Larger values clamp to
		// capacity, so 7000 stored in a 5-litre canister reads as 5000.
		return content.isEmpty() || content.copy().getFluid() != Fluids.WATER ? 0 : Math.clamp(content.getAmount(), 0, capacity(stack));
	}

	public static void amount(ItemStack stack, int value) {
		// Zero or a negative value clears the component to EMPTY. Any other value is clamped to
		// the capacity and stored as water.
		stack.set(FogFluids.CONTENT.get(), value <= 0 ? SimpleFluidContent.EMPTY : SimpleFluidContent.copyOf(new FluidStack(Fluids.WATER, Math.clamp(value, 0, capacity(stack)))));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Fails when one more 1000-unit fill would overflow. For example, 4500 of 5000 fails, and
		// so does a full canister.
		if (amount(stack) + 1_000 > capacity(stack)) return InteractionResult.FAIL;
		// SOURCE_ONLY makes the ray stop at fluid source blocks instead of passing through water.
		BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
		if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
		BlockPos pos = hit.getBlockPos();
		BlockState state = level.getBlockState(pos);
		// PASS rather than FAIL when the player may not act here or the target is not a water
		// source, so other handling can proceed.
		if (!level.mayInteract(player, pos) || !player.mayUseItemAt(pos, hit.getDirection(), stack) || !state.is(Blocks.WATER) || !level.getFluidState(pos).isSource()) return InteractionResult.PASS;
		// Only the server removes the block and changes the stack. The client just reports
		// SUCCESS.
		if (!level.isClientSide()) {
			// If pickup returns an empty stack, nothing was removed, so the canister is not
			// filled.
			if (!(state.getBlock() instanceof BucketPickup pickup) || pickup.pickupBlock(player, level, pos, state).isEmpty()) return InteractionResult.FAIL;
			amount(stack, amount(stack) + 1_000);
			level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.PLAYERS, 1, 1);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flags) {
		out.accept(Component.literal(FogFluids.volume(amount(stack)) + " / " + litres + " L"));
		out.accept(Component.translatable("clublights.plant.water_hint"));
	}
}
