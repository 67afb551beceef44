package de.dallelia.clublights;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Index from rig-local device positions to their owning motor. */
public final class RigRuntime {
  /**
   * Levels are weak keys. The inner map sends every node position to the motor holding it.
   */
  private static final Map<Level, Map<BlockPos, MotorEntity>> OWNERS = new WeakHashMap<>();
  public static boolean capturing;

  public static MotorEntity owner(Level l, BlockPos p) {
    var map = OWNERS.get(l);
    if (map == null) return null;
    var m = map.get(p);
    // A stale motor that is removed, unloaded or replaced in its block drops all of its positions,
    // and the lookup returns null.
    if (m != null
        && (m.isRemoved()
            || !l.hasChunkAt(m.getBlockPos())
            || l.getBlockEntity(m.getBlockPos()) != m)) {
      unregister(m);
      return null;
    }
    return m;
  }

  public static void register(MotorEntity m) {
    if (m.getLevel() == null) return;
    var map = OWNERS.computeIfAbsent(m.getLevel(), k -> new HashMap<>());
    // A later registration overwrites positions already claimed by another motor.
    for (var n : m.nodes) map.put(n.pos, m);
  }

  public static void unregister(MotorEntity m) {
    var map = OWNERS.get(m.getLevel());
    // Removal is by identity and covers every position of that motor.
    if (map != null) map.values().removeIf(v -> v == m);
  }

  /** Device entity at a position, read from the owning rig if there is one. */
  public static BlockEntity entity(Level l, BlockPos p) {
    var m = owner(l, p);
    return m == null ? l.getBlockEntity(p) : m.node(p).entity;
  }

  public static BlockState state(Level l, BlockPos p) {
    var m = owner(l, p);
    return m == null ? l.getBlockState(p) : m.node(p).state;
  }

  /** Marks the owning rig changed and queues a client update for a rig-held device. */
  public static boolean sync(BlockEntity e) {
    if (e.getLevel() == null) return false;
    var m = owner(e.getLevel(), e.getBlockPos());
    // Only the very entity held in the rig's node counts. Standalone devices return false.
    if (m == null || m.node(e.getBlockPos()).entity != e) return false;
    m.setChanged();
    if (e instanceof ConduitEntity) Infrastructure.invalidate();
    RigDeviceUpdates.queue(e);
    return true;
  }

  /** Interpolated pose of the owning rig, or the identity outside rigs. */
  public static RigPose pose(Level l, BlockPos p, float partial) {
    var m = owner(l, p);
    return m == null ? RigPose.IDENTITY : m.pose(partial);
  }

  /** Interpolated rig-local point to the world point where that tilted block is currently rendered. */
  public static Vec3 point(Level l, BlockPos p, Vec3 point, float partial) {
    return pose(l, p, partial).point(point);
  }

  public static boolean close(BlockEntity e, Player p) {
    // The limit is 8 blocks squared, measured to where the rig renders the block at partial 0.
    return p.position().distanceToSqr(point(e.getLevel(), e.getBlockPos(), Vec3.atCenterOf(e.getBlockPos()), 0)) <= 64;
  }

  /**
   * Conduit links across a rig seam: from an engaged motor to its attachment, or from an attachment
   * to the motors mounted on it.
   */
  public static List<BlockPos> links(Level l, BlockPos p, int lane) {
    // An engaged kind-0 motor links to its root attachment only when that conduit is open upward
    // in this lane.
    if (l.getBlockEntity(p) instanceof MotorEntity m
        && m.kind() == 0
        && m.engaged()) {
      var master = m.master();
      if (master != null) {
        var root = master.attachments.get(p);
        var n = root == null ? null : master.node(root);
        if (n != null
            && n.entity instanceof ConduitEntity c
            && c.open(lane, Direction.UP)) return List.of(root);
      }
    }
    var m = owner(l, p);
    if (m != null
        && m.node(p).entity instanceof ConduitEntity c
        && c.open(lane, Direction.UP)) {
      // attachments maps motor positions to the position they are mounted on, so this returns
      // every motor mounted on p.
      return m.attachments.entrySet().stream().filter(e -> e.getValue().equals(p)).map(Map.Entry::getKey).toList();
    }
    return List.of();
  }
}
