package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The server's answer to "deskview": the cue list of one show as "fade:hold" pairs, and the universe's revision. */
public record ConsoleView(BlockPos pos, String network, String show, String cues, long revision) implements CustomPacketPayload {
    public static final Type<ConsoleView> TYPE = new Type<>(Identifier.fromNamespaceAndPath("clublights", "console_view"));
    // 64 steps of at most "12000:12000," stay well inside 4096.
    public static final StreamCodec<RegistryFriendlyByteBuf, ConsoleView> CODEC = new StreamCodec<>() {
        @Override public ConsoleView decode(RegistryFriendlyByteBuf b) {
            return new ConsoleView(b.readBlockPos(), b.readUtf(24), b.readUtf(24), b.readUtf(4096), b.readLong());
        }
        @Override public void encode(RegistryFriendlyByteBuf b, ConsoleView v) {
            b.writeBlockPos(v.pos); b.writeUtf(v.network, 24); b.writeUtf(v.show, 24); b.writeUtf(v.cues, 4096); b.writeLong(v.revision);
        }
    };

    @Override public Type<ConsoleView> type() { return TYPE; }
}
