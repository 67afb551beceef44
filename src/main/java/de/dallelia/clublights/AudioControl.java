/*
 * A network payload that addresses an audio device by its block position and carries a channel and
 * an action code. The codec writes the position first, then the channel and the action as VarInts,
 * and decode must read them in exactly that order.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Paket mit Position, Kanal und Aktion für ein Audiogerät. */
public record AudioControl(BlockPos pos, int channel, int action) implements CustomPacketPayload
{
    public static final Type<AudioControl> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("clublights", "audio_control"));

    /**
     * VarInt encoding keeps small values short: values below 128 take one byte, and a channel up
     * to 512 takes two. Negative values always take five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AudioControl> CODEC = new StreamCodec<>()
    {
        @Override
        public AudioControl decode(final RegistryFriendlyByteBuf buffer)
        {
            return new AudioControl(buffer.readBlockPos(), buffer.readVarInt(), buffer.readVarInt());
        }

        @Override
        public void encode(final RegistryFriendlyByteBuf buffer, final AudioControl control)
        {
            buffer.writeBlockPos(control.pos);
            buffer.writeVarInt(control.channel);
            buffer.writeVarInt(control.action);
        }
    };

    @Override
    public Type<AudioControl> type()
    {
        return TYPE;
    }
}
