// Stand-in of the host (net.minecraft.world.item.context): a right-click with an item on a block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockHitResult hitResult;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.level(), player, hand, player.getItemInHand(hand), hitResult);
    }

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hitResult = hitResult;
    }

    protected BlockHitResult getHitResult() { return hitResult; }

    public Direction getClickedFace() { return hitResult.getDirection(); }

    public BlockPos getClickedPos() { return hitResult.getBlockPos(); }

    public InteractionHand getHand() { return hand; }

    public ItemStack getItemInHand() { return stack; }

    public Level getLevel() { return level; }

    public Player getPlayer() { return player; }
}
