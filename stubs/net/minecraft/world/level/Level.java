// Stand-in of the host (net.minecraft.world.level): generated skeleton.
package net.minecraft.world.level;

import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level implements LevelReader, LevelAccessor {
    public Level() {}
    public boolean addFreshEntity(Entity a0) { return false; }
    public void addParticle(ParticleOptions a0, double a1, double a2, double a3, double a4, double a5, double a6) {}
    public BlockHitResult clip(ClipContext a0) { return null; }
    public boolean destroyBlock(BlockPos a0, boolean a1) { return false; }
    public ResourceKey<Level> dimension() { return null; }
    public FuelValues fuelValues() { return null; }
    public <T,C> T getCapability(BlockCapability<T,C> a0, BlockPos a1, C a2) { return null; }
    public java.util.List getEntities(Entity a0, AABB a1, Function a2) { return null; }
    public <T> java.util.List<T> getEntitiesOfClass(Class<T> a0, AABB a1) { return null; }
    public <T> java.util.List<T> getEntitiesOfClass(Class<T> a0, AABB a1, Predicate<? super T> a2) { return null; }
    public FluidState getFluidState(BlockPos a0) { return null; }
    public long getGameTime() { return 0; }
    public int getMaxY() { return 0; }
    public int getMinY() { return 0; }
    public <R__> R__ getNearestPlayer(Object a0, Object a1, Object a2, int a3, boolean a4) { return null; }
    public RandomSource getRandom() { return null; }
    public MinecraftServer getServer() { return null; }
    public WorldBorder getWorldBorder() { return null; }
    public boolean hasChunkAt(BlockPos a0) { return false; }
    public void invalidateCapabilities(BlockPos a0) {}
    public boolean isClientSide() { return false; }
    public boolean mayInteract(Player a0, BlockPos a1) { return false; }
    public void playSound(Entity a0, BlockPos a1, SoundEvent a2, SoundSource a3, float a4, float a5) {}
    public RegistryAccess registryAccess() { return null; }
    public void scheduleTick(BlockPos a0, Block a1, int a2) {}
    public void sendBlockUpdated(BlockPos a0, BlockState a1, BlockState a2, int a3) {}
    public boolean setBlock(BlockPos a0, BlockState a1, int a2) { return false; }
    public void updateNeighborsAt(BlockPos a0, Block a1) {}
}
