// Stand-in of the host (NeoForge client networking): mod-bus event where the client handlers of payloads are registered.
package net.neoforged.neoforge.client.network.event;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterClientPayloadHandlersEvent extends net.neoforged.bus.api.Event {
    public <T> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        PayloadRegistrar.registerClientHandler(type, handler);
    }
}
