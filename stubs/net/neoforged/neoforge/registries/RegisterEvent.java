// Stand-in of the host (net.neoforged.neoforge.registries): generated skeleton.
package net.neoforged.neoforge.registries;

public class RegisterEvent extends net.neoforged.bus.api.Event {
    public RegisterEvent(net.minecraft.core.Registry<?> registry) {}
}
