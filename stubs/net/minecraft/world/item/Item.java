// Stand-in of the host (net.minecraft.world.item): generated skeleton.
package net.minecraft.world.item;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class Item implements ItemLike {
    public Item() {}
    public Item(Item.Properties a0) {}
    public BlockHitResult getPlayerPOVHitResult(Level a0, Player a1, ClipContext.Fluid a2) { return null; }
    public void appendHoverText(ItemStack a0, Item.TooltipContext a1, TooltipDisplay a2, Consumer<Component> a3, TooltipFlag a4) {}
    public InteractionResult use(Level a0, Player a1, InteractionHand a2) { return null; }
    public InteractionResult useOn(UseOnContext a0) { return null; }
    public static class Properties {
        public Properties() {}
        public Item.Properties craftRemainder(Item a0) { return null; }
        public Item.Properties durability(int a0) { return null; }
        public Item.Properties stacksTo(int a0) { return null; }
    }
    public static class TooltipContext {
        public TooltipContext() {}
    }
}
