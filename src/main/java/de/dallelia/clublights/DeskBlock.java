// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.core.Direction;
public class DeskBlock extends BaseEntityBlock {
  public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
  public DeskBlock(BlockBehaviour.Properties p){super(p);}
  public static BlockPos center(BlockPos p, BlockState s){return p;}
  @Override protected MapCodec<? extends BaseEntityBlock> codec(){return simpleCodec(DeskBlock::new);}
  @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s){return new DeskEntity(p,s);}
}
