// Stand-in of the host (net.minecraft.world.level.block): the host's own blocks the mod and the flat world use.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()) {
        @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.empty(); }
    });
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)));
    public static final Block BARREL = register("barrel", new StorageBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block CHEST = register("chest", new StorageBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block WATER = register("water", new WaterBlock(BlockBehaviour.Properties.of().strength(100.0F)));

    public Blocks() {}

    private static Block register(String path, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), block);
    }

    // Every water block is a source; a bucket takes it up.
    private static final class StorageBlock extends BaseEntityBlock {
        StorageBlock(BlockBehaviour.Properties properties) { super(properties); }

        /**
         * Chest and barrel both create a chest block entity here, whereas in Minecraft a barrel
         * has its own barrel block entity type.
         */
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
    }

    private static final class WaterBlock extends Block implements BucketPickup {
        WaterBlock(BlockBehaviour.Properties properties) { super(properties); }

        @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.empty(); }

        @Override public ItemStack pickupBlock(LivingEntity entity, LevelAccessor level, BlockPos pos, BlockState state) {
            // Needs a Level and sets air with flags 3, whereas Minecraft's liquid block works on
            // any level accessor and uses flags 11.
            if (!(level instanceof Level l) || !l.setBlock(pos, AIR.defaultBlockState(), UPDATE_ALL)) return ItemStack.EMPTY;
            return new ItemStack(Items.WATER_BUCKET);
        }
    }
}
