// Stand-in of the host (net.neoforged.neoforge.fluids): generated skeleton.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;

public class SimpleFluidContent {
    public static Codec<SimpleFluidContent> CODEC;
    public static SimpleFluidContent EMPTY;
    public static StreamCodec<RegistryFriendlyByteBuf,SimpleFluidContent> STREAM_CODEC;
    public SimpleFluidContent() {}
    public FluidStack copy() { return null; }
    public static SimpleFluidContent copyOf(Object a0) { return null; }
    public int getAmount() { return 0; }
    public boolean is(Fluid a0) { return false; }
    public boolean isEmpty() { return false; }
}
