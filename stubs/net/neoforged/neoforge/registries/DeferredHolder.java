// Stand-in of the host (net.neoforged.neoforge.registries): generated skeleton.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;

public class DeferredHolder<R, T extends R> implements Supplier<T>, Holder<R> {
    public DeferredHolder() {}
    public T get() { return null; }
}
