// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.*;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
public class DiscShelfBlock extends BaseEntityBlock {
  public DiscShelfBlock(BlockBehaviour.Properties p){super(p);}
  public static int slot(BlockState s, BlockPos p, Vec3 hit){return 0;}
  public static void interact(ServerLevel l, BlockPos p, ServerPlayer pl, InteractionHand h, BlockHitResult r){}
  public static void intercept(PlayerInteractEvent.RightClickBlock e){}
  @Override protected MapCodec<? extends BaseEntityBlock> codec(){return simpleCodec(DiscShelfBlock::new);}
  @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s){return new DiscShelfEntity(p,s);}
}
