/*
 * A light head whose value array and DMX footprint both span twelve channels.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class LaserEntity extends HeadEntity {
	public LaserEntity(BlockPos p, BlockState s) {
		super(ClubLights.LASER_ENTITY.get(), p, s);
		values = new int[12];
	}

	@Override
	public int footprint() {
		return 12;
	}
}
