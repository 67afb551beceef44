// Stand-in of the host (net.minecraft.commands.arguments.coordinates): three block coordinates, each absolute or ~relative.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class Coordinates {
    private final boolean[] relative;
    private final int[] values;

    public Coordinates(boolean[] relative, int[] values) {
        this.relative = relative;
        this.values = values;
    }

    // Relative parts count from the source entity's block, or from 0 0 0 without one.
    public BlockPos getBlockPos(CommandSourceStack source) {
        BlockPos base = source.getEntity() != null ? source.getEntity().blockPosition() : new BlockPos(0, 0, 0);
        int[] from = {base.getX(), base.getY(), base.getZ()};
        int[] at = new int[3];
        for (int i = 0; i < 3; i++) at[i] = (relative[i] ? from[i] : 0) + values[i];
        return new BlockPos(at[0], at[1], at[2]);
    }
}
