/*
 * Block entity for the LED bar. It widens the inherited channel array to 28 (four control channels
 * plus eight RGB cells). On the client it keeps the values and game time from before each data
 * load that changed them.
 */
package de.dallelia.clublights;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

public final class BarEntity extends HeadEntity {
	public int[] previous = new int[28];
	public long changedAt;

	public BarEntity(BlockPos position, BlockState state) {
		super(ClubLights.BAR_ENTITY.get(), position, state);
		values = new int[28];
	}

	@Override
	public int footprint() {
		return 28;
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		// The copy must be taken before the super call, which replaces values.
		int[] old = values.clone();
		super.loadAdditional(input);
		// Records only real client-side changes, so an identical resync keeps the earlier previous
		// state and timestamp.
		if (level != null && level.isClientSide() && !Arrays.equals(old, values)) {
			previous = old;
			changedAt = level.getGameTime();
		}
	}
}
