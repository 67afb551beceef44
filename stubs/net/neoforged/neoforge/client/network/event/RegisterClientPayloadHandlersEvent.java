// Stand-in of the host (net.neoforged.neoforge.client.network.event): generated skeleton.
package net.neoforged.neoforge.client.network.event;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class RegisterClientPayloadHandlersEvent extends net.neoforged.bus.api.Event {
    public RegisterClientPayloadHandlersEvent() {}
    public <T> void register(CustomPacketPayload.Type<T> a0, IPayloadHandler<T> a1) {}
    public static boolean hasHandler(CustomPacketPayload.Type<?> type) { return false; }
}
