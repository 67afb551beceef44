// Stand-in of the host (net.minecraft.world): generated skeleton.
package net.minecraft.world;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class Containers {
    public Containers() {}
    public static void dropContents(Level a0, BlockPos a1, Container a2) {}
    public static void dropItemStack(Level a0, double a1, double a2, double a3, ItemStack a4) {}
}
