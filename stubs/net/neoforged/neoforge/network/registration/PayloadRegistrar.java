// Stand-in of the host (net.neoforged.neoforge.network.registration): generated skeleton.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public PayloadRegistrar() {}
    public <T> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> a0, StreamCodec<? super RegistryFriendlyByteBuf,T> a1, IPayloadHandler<T> a2) { return null; }
    public <T> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> a0, StreamCodec<? super RegistryFriendlyByteBuf,T> a1) { return null; }
    public <T> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> a0, StreamCodec<? super RegistryFriendlyByteBuf,T> a1, IPayloadHandler<T> a2) { return null; }
}
