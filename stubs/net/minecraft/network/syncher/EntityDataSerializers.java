// Stand-in of the host (net.minecraft.network.syncher): the value kinds the mod's entity data uses.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;

public class EntityDataSerializers {
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>();

    public EntityDataSerializers() {}
}
