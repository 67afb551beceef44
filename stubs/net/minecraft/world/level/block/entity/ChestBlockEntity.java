// Stand-in of the host (net.minecraft.world.level.block.entity): generated skeleton.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public class ChestBlockEntity extends BlockEntity implements Container {
    public ChestBlockEntity() {}
}
