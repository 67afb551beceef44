/*
 * Floor block whose channel count depends on its block state. On the client it records the prior
 * values and time whenever loaded values change.
 */
package de.dallelia.clublights;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

public final class FloorEntity extends HeadEntity {
    /** Client-side copy of the values before the last change, and the game time of that change. */
    public int[] previous = new int[6]; public long changedAt;

    public FloorEntity(BlockPos position, BlockState state) {
        super(ClubLights.FLOOR_ENTITY.get(), position, state); values = new int[footprint()];
    }

    /**
     * Six channels for fog floors, five otherwise; this also sets each block's character in the
     * group's types string.
     */
    @Override public int footprint() { return getBlockState().is(ClubLights.FOG_FLOOR.get()) ? 6 : 5; }

    @Override protected void loadAdditional(ValueInput input) {
        int[] old = values.clone(); super.loadAdditional(input);
        if (level != null && level.isClientSide() && !Arrays.equals(old, values)) { previous = old; changedAt = level.getGameTime(); }
    }
}
