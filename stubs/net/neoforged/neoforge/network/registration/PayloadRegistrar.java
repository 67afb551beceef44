// Stand-in of the host (NeoForge networking): registers payload codecs and handlers, and delivers payloads in this one process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CODECS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> SERVER_HANDLERS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> BIDIRECTIONAL_HANDLERS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();

    public <T> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        CODECS.put(type, codec);
        return this;
    }

    public <T> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        CODECS.put(type, codec);
        SERVER_HANDLERS.put(type, handler);
        return this;
    }

    // The handler serves both sides; a client handler registered for the type takes the client side.
    public <T> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        CODECS.put(type, codec);
        SERVER_HANDLERS.put(type, handler);
        BIDIRECTIONAL_HANDLERS.put(type, handler);
        return this;
    }

    public static <T> void registerClientHandler(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        CLIENT_HANDLERS.put(type, handler);
    }

    public static boolean hasClientHandler(CustomPacketPayload.Type<?> type) {
        return CLIENT_HANDLERS.containsKey(type) || BIDIRECTIONAL_HANDLERS.containsKey(type);
    }

    // Encodes the payload with its codec, decodes it again and hands the copy to the receiving
    // side's handler; a side without a handler drops it.
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload, boolean toClient, Player receiver, RegistryAccess registryAccess) {
        CustomPacketPayload.Type<?> type = payload.type();
        StreamCodec<? super RegistryFriendlyByteBuf, Object> codec = (StreamCodec<? super RegistryFriendlyByteBuf, Object>) CODECS.get(type);
        if (codec == null) throw new IllegalStateException("Payload type " + type.id() + " is not registered");
        IPayloadHandler<Object> handler = (IPayloadHandler<Object>) (toClient
                ? CLIENT_HANDLERS.getOrDefault(type, BIDIRECTIONAL_HANDLERS.get(type)) : SERVER_HANDLERS.get(type));
        if (handler == null) {
            if (toClient) return;
            throw new IllegalStateException("Payload type " + type.id() + " has no server handler");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        try {
            codec.encode(buf, payload);
            Object copy = codec.decode(buf);
            // The handler runs at once on the sending thread, before the send returns, unlike
            // NeoForge, where the payload crosses the connection and is handled later on the
            // receiving side.
            handler.handle(copy, () -> receiver);
        } finally {
            buf.release();
        }
    }
}
