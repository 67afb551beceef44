// Stand-in of the host (NeoForge fluids): an unchangeable fluid content, as stored in an item's data component.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class SimpleFluidContent {
    public static final SimpleFluidContent EMPTY = new SimpleFluidContent(Fluids.EMPTY, 0);
    // Same layout as FluidStack.OPTIONAL_CODEC.
    public static final Codec<SimpleFluidContent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(content -> FluidStack.fluidId(content.fluid).toString()),
            Codec.INT.fieldOf("amount").forGetter(SimpleFluidContent::getAmount)
    ).apply(instance, (id, amount) -> copyOf(new FluidStack(FluidStack.fluidById(Identifier.parse(id)), amount))));
    public static final StreamCodec<RegistryFriendlyByteBuf, SimpleFluidContent> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SimpleFluidContent decode(RegistryFriendlyByteBuf buf) {
            Fluid fluid = FluidStack.fluidById(buf.readIdentifier());
            return copyOf(new FluidStack(fluid, buf.readVarInt()));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, SimpleFluidContent content) {
            buf.writeIdentifier(FluidStack.fluidId(content.fluid));
            buf.writeVarInt(content.amount);
        }
    };

    private final Fluid fluid;
    private final int amount;

    private SimpleFluidContent(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public static SimpleFluidContent copyOf(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new SimpleFluidContent(stack.getFluid(), stack.getAmount());
    }

    public FluidStack copy() { return isEmpty() ? FluidStack.EMPTY : new FluidStack(fluid, amount); }

    public int getAmount() { return amount; }

    public boolean is(Fluid other) { return fluid == other; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY || amount <= 0; }

    @Override
    public boolean equals(Object other) {
        // Compares fluid and amount only, while NeoForge also compares the data components, which
        // this stub lacks.
        return other instanceof SimpleFluidContent content && content.fluid == fluid && content.amount == amount;
    }

    @Override public int hashCode() { return 31 * System.identityHashCode(fluid) + amount; }
}
