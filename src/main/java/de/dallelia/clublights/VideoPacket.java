/*
 * Defines the single custom payload that carries every video message between client and server,
 * with `kind` choosing how the other fields are read. Encoding and decoding use fixed field order
 * and size caps, and `message` builds payloads that carry no binary data. `register` installs one
 * bidirectional handler. On the server it passes each packet to the per-server `VideoServer`, and
 * any exception it throws is sent back to the player as an `ERROR` packet whose text is the
 * exception message.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * One shape serves all kinds, so unused fields are filled with empty strings, zeros or an empty
 * byte array rather than null, because `encode` writes every field.
 */
public record VideoPacket(int kind, BlockPos desk, String id, String text, long total, long offset,
                          byte[] bytes) implements CustomPacketPayload {
  /**
   * Values 12 and 13 are not assigned here.
   */
  public static final int LIST = 0, CATALOG = 1, UPLOAD = 2, UPLOAD_CHUNK = 3, UPLOAD_ACK = 4, DOWNLOAD = 5,
      DOWNLOAD_BEGIN = 6, DOWNLOAD_CHUNK = 7, IMPORTED = 8, ERROR = 9, CONTROL = 10, OPEN = 11, DOWNLOAD_ACK = 14;
  /**
   * Largest binary slice per packet, 24,576 bytes (24 KiB). `decode` rejects longer arrays, so
   * senders must split data at this size.
   */
  public static final int CHUNK = 24_576;
  /**
   * Upload ceiling of 268,435,456 bytes (256 MiB).
   */
  public static final long MAX_BYTES = 256L * 1024L * 1024L;
  public static final Type<VideoPacket> TYPE = new Type<>(
      Identifier.fromNamespaceAndPath("clublights", "video"));
  public static final StreamCodec<RegistryFriendlyByteBuf, VideoPacket> CODEC = new StreamCodec<>() {
    @Override public VideoPacket decode(RegistryFriendlyByteBuf b) {
      // The read order must match the write order in `encode` exactly. The id is capped at 64
      // characters, the text at 131,072, and the byte array at `CHUNK`.
      return new VideoPacket(b.readVarInt(), b.readBlockPos(), b.readUtf(64), b.readUtf(131072), b.readLong(),
          b.readLong(), b.readByteArray(CHUNK));
    }
    @Override public void encode(RegistryFriendlyByteBuf b, VideoPacket p) {
      b.writeVarInt(p.kind); b.writeBlockPos(p.desk); b.writeUtf(p.id, 64); b.writeUtf(p.text, 131072);
      b.writeLong(p.total); b.writeLong(p.offset); b.writeByteArray(p.bytes);
    }
  };
  /**
   * Builds a control or status payload with an empty byte array, which keeps `encode` from writing
   * a null array.
   */
  public static VideoPacket message(int kind, BlockPos desk, String id, String text, long total, long offset) {
    return new VideoPacket(kind, desk, id, text, total, offset, new byte[0]);
  }
  public static void register(RegisterPayloadHandlersEvent e) {
    // Only a `ServerPlayer` context is acted on, so packets arriving on the client do nothing
    // here. A null exception message falls back to the "video.error.operation" key.
    e.registrar("video1").playBidirectional(TYPE, CODEC, (packet, ctx) -> {
      if (ctx.player() instanceof ServerPlayer p) {
        try { VideoServer.get(p.level().getServer()).handle(p, packet); }
        catch (Exception ex) { PacketDistributor.sendToPlayer(p, message(ERROR, packet.desk(), packet.id(), ex.getMessage() == null ? "video.error.operation" : ex.getMessage(), 0, 0)); }
      }
    });
  }
  @Override public Type<VideoPacket> type() { return TYPE; }
}
