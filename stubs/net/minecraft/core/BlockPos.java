// Stand-in of the host (net.minecraft.core): generated skeleton.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import net.minecraft.network.codec.StreamCodec;

public class BlockPos extends Vec3i {
    public static Codec<BlockPos> CODEC;
    public static StreamCodec<io.netty.buffer.ByteBuf,BlockPos> STREAM_CODEC;
    public static BlockPos ZERO;
    public BlockPos() {}
    public BlockPos(int a0, int a1, int a2) {}
    public BlockPos above() { return null; }
    public BlockPos above(int a0) { return null; }
    public long asLong() { return 0; }
    public BlockPos atY(int a0) { return null; }
    public BlockPos below(int a0) { return null; }
    public static Iterable<BlockPos> betweenClosed(BlockPos a0, BlockPos a1) { return null; }
    public static BlockPos containing(double a0, double a1, double a2) { return null; }
    public int distManhattan(Vec3i a0) { return 0; }
    public double distSqr(Vec3i a0) { return 0d; }
    public BlockPos east() { return null; }
    public BlockPos east(int a0) { return null; }
    public int getX() { return 0; }
    public int getY() { return 0; }
    public int getZ() { return 0; }
    public BlockPos immutable() { return null; }
    public BlockPos north() { return null; }
    public static BlockPos of(long a0) { return null; }
    public BlockPos relative(Direction a0) { return null; }
    public BlockPos relative(Direction a0, int a1) { return null; }
    public BlockPos south() { return null; }
    public BlockPos south(int a0) { return null; }
    public String toShortString() { return null; }
    public BlockPos west() { return null; }
}
