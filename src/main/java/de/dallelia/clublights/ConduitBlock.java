// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.*;
public class ConduitBlock extends BaseEntityBlock {
  public ConduitBlock(BlockBehaviour.Properties p){super(p);}
  @Override protected MapCodec<? extends BaseEntityBlock> codec(){return simpleCodec(ConduitBlock::new);}
  @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s){return new ConduitEntity(p,s);}
}
