package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class AudioArrayLayout {
    /** Part zero is the root; further parts stack downward for hanging arrays, upward otherwise. */
    public static BlockPos segment(BlockPos root, boolean hanging, int part) {
        // Example: part 3 of a hanging array rooted at y 70 sits at y 67.
        return root.relative(hanging ? Direction.DOWN : Direction.UP, part);
    }
}
