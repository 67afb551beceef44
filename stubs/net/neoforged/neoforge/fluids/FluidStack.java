// Stand-in of the host (NeoForge fluids): an amount (in ml) of one fluid.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    // Saved as {id, amount}; the empty stack is saved as minecraft:empty.
    public static final Codec<FluidStack> OPTIONAL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(stack -> fluidId(stack.fluid).toString()),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(instance, (id, amount) -> new FluidStack(fluidById(Identifier.parse(id)), amount)));

    private final Fluid fluid;
    /**
     * The amount is fixed here, unlike NeoForge, where setAmount, grow and shrink change it.
     */
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() { return fluid; }

    public int getAmount() { return amount; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY || amount <= 0; }

    public boolean is(Fluid other) { return fluid == other; }

    public FluidStack copy() { return new FluidStack(fluid, amount); }

    @Override public String toString() { return amount + " " + BuiltInRegistries.FLUID.getKey(fluid); }

    static Identifier fluidId(Fluid fluid) {
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        if (id == null) throw new IllegalStateException("Unregistered fluid " + fluid);
        return id;
    }

    /**
     * An unknown id gives the empty fluid here, while NeoForge's registry codec fails to decode
     * it.
     */
    static Fluid fluidById(Identifier id) {
        return BuiltInRegistries.FLUID.getOptional(id).orElse(Fluids.EMPTY);
    }
}
