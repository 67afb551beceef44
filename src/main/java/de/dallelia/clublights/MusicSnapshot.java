/*
 * Carries the tracks playing at a tick to clients as a network payload. Each track has a channel,
 * session, sound, start, length, speaker positions, fade settings and volume. The codec writes
 * fields in a fixed order, and decode reads them back in that same order. Decode rejects more than
 * 64 tracks or 256 speakers per track. Every decoded track also passes the Track constructor's
 * bounds checks.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Audio tracks playing at a given tick, as sent to clients. */
public record MusicSnapshot(long tick, List<MusicSnapshot.Track> tracks) implements CustomPacketPayload {
	public record Track(int channel, long session, Identifier sound, long start, int length, List<BlockPos> speakers, int fadeIn, long fadeOutStart, int fadeOut, float volume) {
		/**
		 * Rejects non-finite volumes or volumes outside 0..1, and fade lengths outside 0..600. The
		 * speaker list is stored as an unmodifiable copy.
		 */
		public Track { if (!Float.isFinite(volume) || volume < 0 || volume > 1) throw new IllegalArgumentException("Volume bounds"); speakers = List.copyOf(speakers); if (fadeIn < 0 || fadeIn > 600 || fadeOut < 0 || fadeOut > 600) throw new IllegalArgumentException("Fade bounds"); }
		public Track(int channel, long session, Identifier sound, long start, int length, List<BlockPos> speakers, int fadeIn, long fadeOutStart, int fadeOut) {
			this(channel, session, sound, start, length, speakers, fadeIn, fadeOutStart, fadeOut, 1.0F);
		}
		/**
		 * Builds a track with no fades, a fade-out start of Long.MAX_VALUE and full volume.
		 */
		public Track(int channel, long session, Identifier sound, long start, int length, List<BlockPos> speakers) { this(channel, session, sound, start, length, speakers, 0, Long.MAX_VALUE, 0); }

		/**
		 * The track volume scales the fade envelope's gain at the given tick.
		 */
		public double gain(double tick) { return volume * MixEnvelope.gain(tick, start, length, fadeIn, fadeOutStart, fadeOut); }
	}

	public static final Type<MusicSnapshot> TYPE = new Type<>(Identifier.fromNamespaceAndPath("clublights", "music_state"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MusicSnapshot> CODEC = new StreamCodec<>() {
		@Override public MusicSnapshot decode(RegistryFriendlyByteBuf buffer) {
			long tick = buffer.readLong(); int count = buffer.readVarInt(); if (count < 0 || count > 64) throw new IllegalArgumentException("Audio channel count");
			List<Track> tracks = new ArrayList<>(); for (int index = 0; index < count; index++) {
				int channel = buffer.readVarInt(); long session = buffer.readLong(); Identifier sound = buffer.readIdentifier(); long start = buffer.readLong(); int length = buffer.readVarInt();
				int speakers = buffer.readVarInt(); if (speakers < 0 || speakers > 256) throw new IllegalArgumentException("Speaker count"); List<BlockPos> positions = new ArrayList<>();
				for (int speaker = 0; speaker < speakers; speaker++) positions.add(buffer.readBlockPos());
				// The trailing reads match the argument order: fadeIn, fadeOutStart, fadeOut, then
				// volume.
				tracks.add(new Track(channel, session, sound, start, length, positions, buffer.readVarInt(), buffer.readLong(), buffer.readVarInt(), buffer.readFloat()));
			}
			return new MusicSnapshot(tick, List.copyOf(tracks));
		}
		@Override public void encode(RegistryFriendlyByteBuf buffer, MusicSnapshot value) {
			buffer.writeLong(value.tick); buffer.writeVarInt(value.tracks.size());
			for (Track track : value.tracks) { buffer.writeVarInt(track.channel); buffer.writeLong(track.session); buffer.writeIdentifier(track.sound); buffer.writeLong(track.start); buffer.writeVarInt(track.length); buffer.writeVarInt(track.speakers.size());
				// The for loop covers only the block positions. The fade fields and volume that
				// follow are written once per track, in the order decode expects.
				for (BlockPos speaker : track.speakers) buffer.writeBlockPos(speaker); buffer.writeVarInt(track.fadeIn); buffer.writeLong(track.fadeOutStart); buffer.writeVarInt(track.fadeOut); buffer.writeFloat(track.volume); }
		}
	};
	@Override public Type<MusicSnapshot> type() { return TYPE; }
}
