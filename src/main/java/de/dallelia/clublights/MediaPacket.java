/*
 * One custom payload type carries every media message. The integer `kind` tells which one, and
 * fields a kind does not need are filled with placeholders; `message` builds such a payload with
 * an empty byte array. `CODEC` serializes the fields in a fixed order with per-field length caps.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MediaPacket(int kind, BlockPos desk, String id, String text, long total, long offset, byte[] bytes) implements CustomPacketPayload {
    /**
     * Each kind constant is read as the `kind` field; the same record shape serves requests,
     * replies and data chunks.
     */
    public static final int LIST = 0, CATALOG = 1, UPLOAD = 2, UPLOAD_CHUNK = 3, UPLOAD_ACK = 4, DOWNLOAD = 5, DOWNLOAD_BEGIN = 6, DOWNLOAD_CHUNK = 7, IMPORTED = 8, ERROR = 9, SELECT = 10, READY = 13, DOWNLOAD_ACK = 14, SHOW_STATUS = 15, CANCEL_UPLOAD = 16, CANCEL_ANALYSIS = 17, ANALYSIS_REQUEST = 18, PREFETCH = 19, STATUS_REQUEST = 20;
    public static final int ADMIN_OPEN = 21, ADMIN_REQUEST = 22, ADMIN_STATUS = 23, ADMIN_REANALYSE = 24, ADMIN_REANALYSE_ALL = 25, ADMIN_BATCH_RESULT = 26;
    /**
     * `CHUNK` is the largest byte array a packet may carry, and `MAX_BYTES` is the per-file size
     * limit that `MediaLibrary` enforces.
     */
    public static final int CHUNK = 24 * 1024; public static final long MAX_BYTES = 256L * 1024 * 1024;
    public static MediaPacket message(int kind, BlockPos desk, String id, String text, long total, long offset) { return new MediaPacket(kind, desk, id, text, total, offset, new byte[0]); }
    @Override public Type<MediaPacket> type() { return TYPE; }
    public static final Type<MediaPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("clublights", "media"));
    /**
     * Decoding caps `id` at 64 chars, `text` at 128 KiB chars and `bytes` at `CHUNK`, while
     * encoding only caps the strings. Senders must therefore split data into pieces of at most
     * `CHUNK` bytes for the receiver to accept them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MediaPacket> CODEC = new StreamCodec<>() { public MediaPacket decode(RegistryFriendlyByteBuf b) { return new MediaPacket(b.readVarInt(), b.readBlockPos(), b.readUtf(64), b.readUtf(128 * 1024), b.readLong(), b.readLong(), b.readByteArray(CHUNK)); } public void encode(RegistryFriendlyByteBuf b, MediaPacket p) { b.writeVarInt(p.kind); b.writeBlockPos(p.desk); b.writeUtf(p.id, 64); b.writeUtf(p.text, 128 * 1024); b.writeLong(p.total); b.writeLong(p.offset); b.writeByteArray(p.bytes); } };
}
