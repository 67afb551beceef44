/*
 * Carries a batch of per-fixture states (position, channel values, a start tick, and powered and
 * linked flags) from server to client. queue records the latest state of a HeadEntity per level
 * and position. tick, at the end of a level tick, groups the pending states by the chunk of the
 * fixture's owning rig (or the fixture itself) and sends them to that chunk through
 * TrackingPackets in packets of at most 128 states. The codec enforces the same 128 limit on both
 * sides, and decode also limits each fixture to 1..32 channels.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record ShowUpdates(List<ShowUpdates.State> states) implements CustomPacketPayload {
    public record State(BlockPos pos, int[] values, long start, boolean powered, boolean linked) {
    }

    public static final Type<ShowUpdates> TYPE = new Type<>(Identifier.fromNamespaceAndPath("clublights", "show_updates"));

    @Override
    public Type<ShowUpdates> type() {
        return TYPE;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ShowUpdates> CODEC = new StreamCodec<>() {
        @Override
        public ShowUpdates decode(RegistryFriendlyByteBuf b) {
            // Reads fields in the same order encode writes them, and the count is checked before
            // the list is allocated.
            int size = b.readVarInt();
            if (size < 0 || size > 128) throw new IllegalArgumentException("Show update count");
            var list = new ArrayList<State>(size);
            for (int i = 0; i < size; i++) {
                var pos = b.readBlockPos();
                // The channel count is one unsigned byte, and 1..32 is required.
                int n = b.readUnsignedByte();
                if (n < 1 || n > 32) throw new IllegalArgumentException("Fixture channels");
                int[] values = new int[n];
                for (int j = 0; j < n; j++) values[j] = b.readUnsignedByte();
                list.add(new State(pos, values, b.readLong(), b.readBoolean(), b.readBoolean()));
            }
            return new ShowUpdates(List.copyOf(list));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, ShowUpdates p) {
            // Senders must split larger batches, as tick does.
            if (p.states.size() > 128) throw new IllegalArgumentException("Show update count");
            b.writeVarInt(p.states.size());
            for (var s : p.states) {
                b.writeBlockPos(s.pos);
                // writeByte keeps only the low 8 bits of each value.
                b.writeByte(s.values.length);
                for (int value : s.values) b.writeByte(value);
                b.writeLong(s.start);
                b.writeBoolean(s.powered);
                b.writeBoolean(s.linked);
            }
        }
    };
    /**
     * Level keys are weak, so pending states don't keep an unloaded level reachable.
     */
    private static final Map<ServerLevel, Map<BlockPos, State>> PENDING = new WeakHashMap<>();
    public static void queue(HeadEntity h) {
        // Only server levels queue states. A later queue for the same position replaces the
        // earlier state, keeping the first insertion order, and values is cloned so later changes
        // to the entity don't alter the queued state.
        if (h.getLevel() instanceof ServerLevel l)
            PENDING.computeIfAbsent(l, k -> new LinkedHashMap<>()).put(h.getBlockPos(),
                    new State(h.getBlockPos(), h.values.clone(), h.demoStart, h.power.powered, h.dataConnected));
    }
    public static void register(RegisterPayloadHandlersEvent e) {
        // Registers the payload as server-to-client only, with this codec.
        e.registrar("show1").playToClient(TYPE, CODEC);
    }

    public static void tick(LevelTickEvent.Post e) {
        if (!(e.getLevel() instanceof ServerLevel l)) return;
        // Removing the map up front means states queued while sending go into the next tick's
        // batch.
        var pending = PENDING.remove(l);
        if (pending == null) return;
        var chunks = new HashMap<ChunkPos, List<State>>();
        for (var s : pending.values()) {
            var owner = RigRuntime.owner(l, s.pos);
            // Grouping by the owning rig's position lets a rig's fixtures reach the players who
            // track the rig's chunk; states whose tracked chunk isn't loaded are dropped.
            var track = owner == null ? s.pos : owner.getBlockPos();
            if (l.hasChunkAt(track))
                chunks.computeIfAbsent(new ChunkPos(track.getX() >> 4, track.getZ() >> 4), k -> new ArrayList<>()).add(s);
        }
        // Splits each chunk's list into packets of at most 128 states; for example, 300 states
        // become packets of 128, 128 and 44.
        for (var entry : chunks.entrySet()) for (int i = 0; i < entry.getValue().size(); i += 128)
            TrackingPackets.send(l, entry.getKey(), new ShowUpdates(List.copyOf(entry.getValue().subList(i, Math.min(i + 128, entry.getValue().size())))));
    }
}
