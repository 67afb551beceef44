// Stand-in of the host (NeoForge transfer API): fluid tanks kept as a list of fluid stacks, each with a capacity.
package net.neoforged.neoforge.transfer.fluid;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class FluidStacksResourceHandler implements ResourceHandler<FluidResource> {
    public NonNullList<FluidStack> stacks;
    private final int capacity;

    public FluidStacksResourceHandler(int size, int capacity) {
        this.stacks = NonNullList.withSize(size, FluidStack.EMPTY);
        this.capacity = capacity;
    }

    @Override public int size() { return stacks.size(); }

    @Override public FluidResource getResource(int index) { return FluidResource.of(stacks.get(index)); }

    @Override public long getAmountAsLong(int index) { return stacks.get(index).getAmount(); }

    @Override public boolean isValid(int index, FluidResource resource) { return true; }

    protected int getCapacity(int index, FluidResource resource) { return capacity; }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (index < 0 || index >= size() || resource.isEmpty() || amount <= 0 || !isValid(index, resource)) return 0;
        FluidStack current = stacks.get(index);
        if (!current.isEmpty() && !resource.matches(current)) return 0;
        int inserted = Math.min(amount, getCapacity(index, resource) - current.getAmount());
        if (inserted <= 0) return 0;
        change(index, resource.toStack(current.getAmount() + inserted), transaction);
        return inserted;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (index < 0 || index >= size() || resource.isEmpty() || amount <= 0) return 0;
        FluidStack current = stacks.get(index);
        if (!resource.matches(current)) return 0;
        int extracted = Math.min(amount, current.getAmount());
        change(index, resource.toStack(current.getAmount() - extracted), transaction);
        return extracted;
    }

    private void change(int index, FluidStack stack, TransactionContext transaction) {
        FluidStack before = stacks.get(index);
        transaction.journal(List.of(this, index), () -> stacks.set(index, before), () -> {
            FluidStack now = stacks.get(index);
            if (now.getFluid() != before.getFluid() || now.getAmount() != before.getAmount()) onContentsChanged(index, before);
        });
        stacks.set(index, stack);
    }

    public void set(int index, FluidResource resource, int amount) {
        FluidStack before = stacks.get(index);
        stacks.set(index, resource.toStack(amount));
        onContentsChanged(index, before);
    }

    public void setStacks(NonNullList<FluidStack> stacks) { this.stacks = stacks; }

    protected void onContentsChanged(int index, FluidStack previousContents) {}

    public void serialize(ValueOutput output) {
        output.store("stacks", stacksCodec(), stacks);
    }

    // Takes the saved list as it is, so a save with fewer tanks loads fewer tanks.
    public void deserialize(ValueInput input) {
        List<FluidStack> saved = input.read("stacks", stacksCodec()).orElse(null);
        NonNullList<FluidStack> loaded = NonNullList.withSize(saved == null ? size() : saved.size(), FluidStack.EMPTY);
        if (saved != null) for (int i = 0; i < saved.size(); i++) loaded.set(i, saved.get(i));
        stacks = loaded;
    }

    private static Codec<List<FluidStack>> stacksCodec() { return FluidStack.OPTIONAL_CODEC.listOf(0, Integer.MAX_VALUE); }
}
