// Stand-in of the host (net.minecraft.network.syncher): generated skeleton.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;

public class EntityDataSerializers {
    public static EntityDataSerializer<BlockPos> BLOCK_POS;
    public EntityDataSerializers() {}
}
