/*
 * Cable cutting tool that stores its selected lane in the item's custom data. Using it in the air
 * cycles the lane, and using it on a conduit applies the cut to the clicked face. Both paths
 * change state only on the server and report the result as an overlay message.
 */
package de.dallelia.clublights;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Selects one bus lane and cuts that lane on a selected face. */
public final class CableTool extends Item {
	public CableTool(Properties properties) {
		super(properties);
	}

	public static int lane(ItemStack tool) {
		// A missing tag reads as lane 0, and out-of-range stored values are clamped to 0–5.
		return Math.clamp(tool.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("cable_lane", 0), 0, 5);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (!level.isClientSide()) {
			// Cycles the lane, wrapping from 5 back to 0.
			int next = (lane(player.getItemInHand(hand)) + 1) % 6;
			CustomData.update(DataComponents.CUSTOM_DATA, player.getItemInHand(hand),
					data -> data.putInt("cable_lane", next));
			player.sendOverlayMessage(ClubText.component("Kabelwerkzeug: " + Infrastructure.laneName(next)));
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		// Sneaking returns success without touching the clicked block.
		if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) {
			return InteractionResult.SUCCESS;
		}
		if (!(context.getLevel().getBlockEntity(context.getClickedPos())
				instanceof ConduitEntity cable)) {
			return InteractionResult.PASS;
		}
		if (!context.getLevel().isClientSide()) {
			try {
				int lane = lane(context.getItemInHand());
				cable.cut(lane, context.getClickedFace());
				// Reports whether the lane is open on that face after the cut.
				context.getPlayer().sendOverlayMessage(ClubText.component(Infrastructure.laneName(lane) + " / "
						+ context.getClickedFace() + ": " + (cable.open(lane, context.getClickedFace()) ? "verbunden" : "getrennt")));
			} catch (IllegalArgumentException exception) {
				// Rejections from the cut are shown to the player instead of propagating.
				context.getPlayer().sendOverlayMessage(ClubText.component(exception.getMessage()));
			}
		}
		return InteractionResult.SUCCESS;
	}
}
