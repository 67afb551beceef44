/*
 * Collects changed rig-held device block entities per server level and sends them to clients in
 * small batches. queue records the latest entity for each position. Every fifth game tick, tick
 * takes the level's whole queue and drops entities that are no longer the current device at their
 * position. It groups the rest by the chunk of their owning motor and hands packets of at most 16
 * entries to TrackingPackets.send. The codec enforces the same limit of 16 when reading and
 * writing.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Small server-to-client device deltas inside a rig's tracked chunks. */
public record RigDeviceUpdates(List<Entry> entries) implements CustomPacketPayload {
  /**
   * owner is the owning motor's block position, pos is the device's position, and tag is the
   * device's update tag.
   */
  public record Entry(BlockPos owner, BlockPos pos, CompoundTag tag) {}

  public static final Type<RigDeviceUpdates> TYPE =
      new Type<>(Identifier.fromNamespaceAndPath("clublights", "rig_devices"));
  @Override
  public Type<RigDeviceUpdates> type() {
    return TYPE;
  }

  public static final StreamCodec<RegistryFriendlyByteBuf, RigDeviceUpdates> CODEC =
      new StreamCodec<>() {
        @Override
        public RigDeviceUpdates decode(RegistryFriendlyByteBuf b) {
          int n = b.readVarInt();
          // The count is checked before any entry is read, so a negative count or one above 16
          // fails at once.
          if (n < 0 || n > 16) throw new IllegalArgumentException("Rig device count");
          var list = new ArrayList<Entry>();
          for (int i = 0; i < n; i++) {
            var o = b.readBlockPos();
            var p = b.readBlockPos();
            var tag = b.readNbt();
            // readNbt can yield null, and every entry needs a real tag, so a null tag is rejected.
            if (tag == null) throw new IllegalArgumentException("Rig device tag");
            list.add(new Entry(o, p, tag));
          }
          return new RigDeviceUpdates(List.copyOf(list));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, RigDeviceUpdates p) {
          // This mirrors the decode limit, so a list that would fail on the client is refused
          // before it is written.
          if (p.entries.size() > 16)
            throw new IllegalArgumentException("Rig device count");
          b.writeVarInt(p.entries.size());
          for (var e : p.entries) {
            b.writeBlockPos(e.owner);
            b.writeBlockPos(e.pos);
            b.writeNbt(e.tag);
          }
        }
      };

  /**
   * Each level maps to an insertion-ordered map keyed by position. Queuing the same position twice
   * keeps its first slot but stores the newer entity.
   */
  private static final Map<ServerLevel, Map<BlockPos, BlockEntity>> PENDING = new WeakHashMap<>();

  public static void queue(BlockEntity e) {
    // Entities in client or null levels are ignored.
    if (e.getLevel() instanceof ServerLevel l)
      PENDING.computeIfAbsent(l, k -> new LinkedHashMap<>()).put(e.getBlockPos(), e);
  }

  public static void register(RegisterPayloadHandlersEvent e) {
    e.registrar("rigdevices1").playToClient(TYPE, CODEC);
  }

  public static void tick(LevelTickEvent.Post event) {
    // Only every fifth game tick sends, e.g. at times 100 and 105. Changes queued in between go
    // out together, once per position.
    if (!(event.getLevel() instanceof ServerLevel l) || l.getGameTime() % 5 != 0) return;
    // The level's map is removed rather than read, so anything queued while sending starts a fresh
    // batch.
    var pending = PENDING.remove(l);
    if (pending == null) return;
    var groups = new HashMap<ChunkPos, List<Entry>>();
    for (var e : pending.values()) {
      var owner = RigRuntime.owner(l, e.getBlockPos());
      // Only send entities that are still the rig's current device at their position.
      if (owner == null || RigRuntime.entity(l, e.getBlockPos()) != e) continue;
      var o = owner.getBlockPos();
      groups
          .computeIfAbsent(new ChunkPos(o.getX() >> 4, o.getZ() >> 4), k -> new ArrayList<>())
          .add(new Entry(o, e.getBlockPos(), e.getUpdateTag(l.registryAccess())));
    }
    // Each chunk's list is cut into slices of 16 to fit the codec limit, e.g. 35 entries send 16,
    // 16 and 3.
    for (var g : groups.entrySet())
      for (int i = 0; i < g.getValue().size(); i += 16)
        TrackingPackets.send(
            l,
            g.getKey(),
            new RigDeviceUpdates(
                List.copyOf(
                    g.getValue().subList(i, Math.min(i + 16, g.getValue().size())))));
  }
}
