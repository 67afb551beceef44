/*
 * Item that places a Conduit block or adds its lane to an existing one. The lane number picks the
 * tooltip: 0 is power, 4 XLR, 5 HDMI and every other lane DMX.
 */
package de.dallelia.clublights;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Places a connected Conduit cable or adds one bus to an existing cable. */
public final class CablePartItem extends Item {
	public final int lane;

	public CablePartItem(Properties properties, int lane) {
		super(properties);
		this.lane = lane;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
			TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		lines.accept(Component.translatable(lane == 5
				? "tooltip.clublights.hdmi_cable"
				: lane == 0 ? "tooltip.clublights.power_cable"
				: lane == 4 ? "tooltip.clublights.xlr_cable"
				: "tooltip.clublights.dmx_cable")
				.withStyle(ChatFormatting.GRAY));
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos clicked = context.getClickedPos();
		// Clicking a conduit that lacks this lane adds the lane in place; otherwise the target is
		// the neighbour on the clicked face.
		BlockPos position = level.getBlockEntity(clicked) instanceof ConduitEntity cable
				&& !cable.has(lane) ? clicked : clicked.relative(context.getClickedFace());
		// Refuses unloaded chunks, positions outside the world border and a missing or
		// unauthorised player.
		if (!level.hasChunkAt(position) || !level.getWorldBorder().isWithinBounds(position)
				|| context.getPlayer() == null || !context.getPlayer().mayUseItemAt(position,
						context.getClickedFace(), context.getItemInHand())) {
			return InteractionResult.FAIL;
		}
		// The client only reports success, and the server makes the change.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		if (!(level.getBlockEntity(position) instanceof ConduitEntity)) {
			if (!level.getBlockState(position).canBeReplaced()) {
				return InteractionResult.FAIL;
			}
			// Flag 3 updates neighbours and sends the new block to clients.
			level.setBlock(position, ClubLights.CONDUIT.get().defaultBlockState(), 3);
		}
		if (level.getBlockEntity(position) instanceof ConduitEntity cable) {
			// A lane that is already present fails without using up the item.
			if (cable.has(lane)) {
				return InteractionResult.FAIL;
			}
			cable.add(lane);
			context.getItemInHand().consume(1, context.getPlayer());
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.FAIL;
	}
}
