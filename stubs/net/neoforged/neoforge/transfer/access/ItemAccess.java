// Stand-in of the host (NeoForge transfer API): access to the items in one slot of an item handler.
package net.neoforged.neoforge.transfer.access;

import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemAccess {
    private final ResourceHandler<ItemResource> handler;
    private final int index;

    private ItemAccess(ResourceHandler<ItemResource> handler, int index) {
        this.handler = handler;
        this.index = index;
    }

    public static ItemAccess forHandlerIndex(ResourceHandler<ItemResource> handler, int index) { return new ItemAccess(handler, index); }

    public ItemResource getResource() { return handler.getResource(index); }

    public int getAmount() { return (int) handler.getAmountAsLong(index); }

    public <T> T getCapability(ItemCapability<T, ItemAccess> capability) {
        ItemResource resource = getResource();
        return resource.isEmpty() ? null : capability.getCapability(resource.toStack(getAmount()), this);
    }

    // Replaces `amount` of the accessed items with `resource`: all of them or none.
    public int exchange(ItemResource resource, int amount, TransactionContext transaction) {
        try (Transaction inner = Transaction.open(transaction)) {
            if (handler.extract(index, getResource(), amount, inner) != amount) return 0;
            int inserted = handler.insert(index, resource, amount, inner);
            if (inserted < amount) inserted += handler.insert(resource, amount - inserted, inner);
            if (inserted != amount) return 0;
            inner.commit();
            return amount;
        }
    }
}
