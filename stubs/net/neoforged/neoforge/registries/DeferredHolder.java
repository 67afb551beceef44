// Stand-in of the host (NeoForge registries): a registry entry known by id now, bound to its value when it is registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T>, Holder<R> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final Identifier id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    void bind(T value) { this.value = value; }

    public Identifier getId() { return id; }

    @Override
    public T get() {
        // This stub throws IllegalStateException before binding, while NeoForge's holder throws
        // NullPointerException here.
        if (value == null) throw new IllegalStateException("Registry entry " + id + " of " + registryKey.identifier() + " is not registered yet");
        return value;
    }

    @Override public R value() { return get(); }

    @Override public String toString() { return "DeferredHolder[" + registryKey.identifier() + " / " + id + "]"; }
}
