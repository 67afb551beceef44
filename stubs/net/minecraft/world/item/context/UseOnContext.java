// Stand-in of the host (net.minecraft.world.item.context): generated skeleton.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseOnContext {
    public UseOnContext() {}
    public UseOnContext(Object a0, InteractionHand a1, Object a2) {}
    public Direction getClickedFace() { return null; }
    public BlockPos getClickedPos() { return null; }
    public ItemStack getItemInHand() { return null; }
    public Level getLevel() { return null; }
    public Player getPlayer() { return null; }
}
