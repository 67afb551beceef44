// Stand-in of the host (NeoForge capabilities): a capability of item stacks, answered by the registered providers.
package net.neoforged.neoforge.capabilities;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private final Identifier name;
    private final Map<Item, ICapabilityProvider<ItemStack, C, T>> byItem = new IdentityHashMap<>();

    ItemCapability(Identifier name) { this.name = name; }

    /**
     * Here a later provider replaces the item's earlier one; NeoForge keeps all, asked in order.
     */
    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) { byItem.put(item, provider); }

    public T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        ICapabilityProvider<ItemStack, C, T> provider = byItem.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }

    @Override public String toString() { return "ItemCapability[" + name + "]"; }
}
