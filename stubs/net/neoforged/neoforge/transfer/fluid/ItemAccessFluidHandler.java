// Stand-in of the host (NeoForge transfer API): one tank whose fluid is stored in a data component of the accessed items.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemAccessFluidHandler implements ResourceHandler<FluidResource> {
    private final ItemAccess access;
    private final DataComponentType<SimpleFluidContent> component;
    private final int capacity;

    public ItemAccessFluidHandler(ItemAccess access, DataComponentType<SimpleFluidContent> component, int capacity) {
        this.access = access;
        this.component = component;
        this.capacity = capacity;
    }

    private SimpleFluidContent content() {
        return access.getResource().toStack(1).getOrDefault(component, SimpleFluidContent.EMPTY);
    }

    @Override public int size() { return 1; }

    @Override public FluidResource getResource(int index) { return FluidResource.of(content().copy()); }

    @Override public long getAmountAsLong(int index) { return content().getAmount(); }

    @Override public boolean isValid(int index, FluidResource resource) { return index == 0 && !resource.isEmpty(); }

    // Every accessed item takes the same share; the items are exchanged for filled ones.
    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        int count = access.getAmount();
        if (resource.isEmpty() || amount <= 0 || count <= 0 || !isValid(index, resource)) return 0;
        SimpleFluidContent current = content();
        if (!current.isEmpty() && !FluidResource.of(current.copy()).equals(resource)) return 0;
        int each = Math.min(capacity - current.getAmount(), amount / count);
        if (each <= 0) return 0;
        ItemResource filled = update(access.getResource(), index, resource, current.getAmount() + each);
        return access.exchange(filled, count, transaction) == count ? each * count : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        int count = access.getAmount();
        if (index != 0 || resource.isEmpty() || amount <= 0 || count <= 0) return 0;
        SimpleFluidContent current = content();
        if (current.isEmpty() || !FluidResource.of(current.copy()).equals(resource)) return 0;
        int each = Math.min(current.getAmount(), amount / count);
        if (each <= 0) return 0;
        ItemResource drained = update(access.getResource(), index, resource, current.getAmount() - each);
        return access.exchange(drained, count, transaction) == count ? each * count : 0;
    }

    // The item that holds `amount` of `resource`; an amount of 0 stores the empty content.
    protected ItemResource update(ItemResource current, int index, FluidResource resource, int amount) {
        ItemStack stack = current.toStack(1);
        stack.set(component, amount <= 0 ? SimpleFluidContent.EMPTY : SimpleFluidContent.copyOf(resource.toStack(amount)));
        return ItemResource.of(stack);
    }
}
