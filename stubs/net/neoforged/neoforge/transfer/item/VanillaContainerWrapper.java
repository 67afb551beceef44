// Stand-in of the host (NeoForge transfer API): the slots of a plain container as an item handler.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    private final Container container;

    private VanillaContainerWrapper(Container container) { this.container = container; }

    public static VanillaContainerWrapper of(Container container) { return new VanillaContainerWrapper(container); }

    @Override public int size() { return container.getContainerSize(); }

    @Override public ItemResource getResource(int index) { return ItemResource.of(container.getItem(index)); }

    @Override public long getAmountAsLong(int index) { return container.getItem(index).getCount(); }

    @Override public boolean isValid(int index, ItemResource resource) { return container.canPlaceItem(index, resource.toStack(1)); }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (index < 0 || index >= size() || resource.isEmpty() || amount <= 0 || !isValid(index, resource)) return 0;
        ItemStack current = container.getItem(index);
        if (!current.isEmpty() && !resource.matches(current)) return 0;
        int limit = Math.min(container.getMaxStackSize(), resource.toStack(1).getMaxStackSize());
        int inserted = Math.min(amount, limit - current.getCount());
        if (inserted <= 0) return 0;
        change(index, resource.toStack(current.getCount() + inserted), transaction);
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (index < 0 || index >= size() || amount <= 0) return 0;
        ItemStack current = container.getItem(index);
        if (!resource.matches(current)) return 0;
        int extracted = Math.min(amount, current.getCount());
        change(index, resource.toStack(current.getCount() - extracted), transaction);
        return extracted;
    }

    // Slots are replaced, never changed in place, so the undo can put the old stack back.
    private void change(int index, ItemStack stack, TransactionContext transaction) {
        ItemStack before = container.getItem(index);
        transaction.journal(this, () -> container.setItem(index, before), container::setChanged);
        container.setItem(index, stack);
    }
}
