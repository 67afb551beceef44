// Stand-in of the host (NeoForge networking): mod-bus event where payload types, codecs and server handlers are registered.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(); }
}
