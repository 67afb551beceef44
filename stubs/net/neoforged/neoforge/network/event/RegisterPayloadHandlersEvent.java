// Stand-in of the host (net.neoforged.neoforge.network.event): generated skeleton.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
    public RegisterPayloadHandlersEvent() {}
    public PayloadRegistrar registrar(String a0) { return null; }
}
