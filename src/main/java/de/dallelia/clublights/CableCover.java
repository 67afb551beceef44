/*
 * Decides, per side, whether a device's cable attachment must show a closed cover. Switch and
 * stage-effect blocks need it only on their mount face, and the motor switch only on its facing.
 * For all other blocks only the top face qualifies, and only for the listed device kinds.
 */
package de.dallelia.clublights;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Determines where a closed case is mechanically required. */
public final class CableCover {

	public static boolean required(BlockState state, BlockEntity device, Direction side) {
		if (state.getBlock() instanceof EffectSwitch || state.getBlock() instanceof StageEffectBlock) {
			return side == state.getValue(HeadBlock.MOUNT);
		}
		if (state.is(ClubLights.MOTOR_SWITCH.get())) {
			return side == state.getValue(MotorBlock.FACING);
		}
		if (side != Direction.UP) {
			return false;
		}
		// Motor kind 0, utility kinds other than 3 and video kinds other than 2 get no top cover.
		return device instanceof MotorEntity motor && motor.kind() != 0
				|| device instanceof MusicDeskEntity || device instanceof AudioDeviceEntity
				|| device instanceof UtilityEntity utility && utility.kind() == 3
				|| state.is(ClubLights.BATTERY.get())
				|| state.is(ClubLights.MOTOR_DESK.get()) || state.getBlock() instanceof MusicDeskBlock
				|| state.getBlock() instanceof AudioBlock || state.getBlock() instanceof VideoBlock video && video.kind == 2;
	}
}
