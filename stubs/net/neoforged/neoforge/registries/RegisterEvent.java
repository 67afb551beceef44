// Stand-in of the host (NeoForge registries): mod-bus event posted once per registry, when its entries are to be registered.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class RegisterEvent extends net.neoforged.bus.api.Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) { this.registry = registry; }

    public Registry<?> getRegistry() { return registry; }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registry.key(); }
}
