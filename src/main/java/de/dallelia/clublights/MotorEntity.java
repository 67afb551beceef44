/*
 * Lets one block entity act as a hoist (kind 0), a motor desk (kind 1) or a group controller (kind
 * 2), depending on its block state. A hoist can assemble a single-level truss structure hanging
 * below it. It removes the truss blocks and the fixtures next to them from the world and stores
 * them as nodes. The other hoists above the truss become supports that point back to it through
 * masterPos. Each server tick, a running hoist steps its drop toward its target, and the step is
 * accepted only if the tilt solver and the collision check allow the master's new pose. Desks and
 * controllers issue moves to the hoists they reach through Infrastructure, and clients get full or
 * motion-only packets and predict the height in between.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MotorEntity extends BlockEntity {
  /**
   * MAX_NODES caps the snapshot in assemble and the node list read in loadAdditional. MAX_DROP is
   * the deepest a hoist can lower and the scan depth in assemble, and loadAdditional also uses it
   * as the upper clamp for group and range numbers.
   */
  public static final int MAX_NODES = 256, MAX_DROP = 32;
  /**
   * The hoist draws 40 per tick from this buffer while running (see tick).
   */
  public final PowerPort power = new PowerPort(this, 40_000);
  public final MotorShow show = new MotorShow(this);
  public final MotorMusic music = new MotorMusic(this);
  /**
   * When set, tick moves the hoist with an acceleration-limited velocity capped at musicCap and
   * uses tilt limit 43 instead of 45; move() clears it.
   */
  public boolean musicDriven;
  public double velocity;
  public double musicCap = MAX_DROP;
  /**
   * groupHeight, groupCount and the moving/angle flags below are summaries that refreshHeight
   * computes for desks and controllers, and they are sent to clients through the update tag.
   */
  public double groupHeight;
  public int groupCount;
  public int rangeStart;
  public int rangeEnd;
  public boolean movingUp, movingDown, angleLimited;
  public int group = 1;
  /**
   * Heights are in blocks below the hoist, speed is in blocks per second, and travel is the
   * lowering destination that command() uses when the block is not kind 2.
   */
  public double drop, target, travel = 8, speed = .5;
  /**
   * dirty makes the next five-tick sync slot in tick send a full packet instead of a motion-only
   * one.
   */
  public boolean running, down, dirty;
  public String status = "rig.status.idle";
  /**
   * Set on each support hoist to the hoist that holds the nodes; master() follows it.
   */
  public BlockPos masterPos;
  public final List<Node> nodes = new ArrayList<>();
  /**
   * Maps each support hoist position to the truss block it hangs above; assemble requires the
   * master itself to be one of the keys.
   */
  public final Map<BlockPos, BlockPos> attachments = new LinkedHashMap<>();
  /**
   * Position lookup over nodes, rebuilt whenever nodes is rebuilt.
   */
  private final Map<BlockPos, Node> index = new HashMap<>();
  private final Map<BlockPos, RigPartEntity> parts = new HashMap<>();
  /**
   * Last known height of each support, used for supports whose chunk is not loaded and saved with
   * the attachments.
   */
  private final Map<BlockPos, Double> supportHeights = new HashMap<>();
  /**
   * compactPacket picks the motion-only packet in getUpdatePacket. fullPacketPending is set by
   * sync and cleared once a packet is built, so a later syncMotion cannot downgrade a queued full
   * update.
   */
  private boolean compactPacket, writingMotion;
  private boolean fullPacketPending;
  /**
   * Time the last tag was loaded; client-side prediction in height() measures elapsed time from
   * here.
   */
  private long receivedAt = System.nanoTime();
  /**
   * Returned by pose() when no solve succeeds.
   */
  private RigPose lastPose = RigPose.IDENTITY;
  // Block entity tags read before the level was known; loaded in hydrate()
  private final Map<BlockPos, CompoundTag> pending = new HashMap<>();
  /**
   * Cache for connectedMotors, valid only for the game tick in motorLookupTick.
   */
  private long motorLookupTick = Long.MIN_VALUE;
  private List<MotorEntity> motorLookup = List.of();
  /**
   * Does nothing until the level is known and tags are parked. It builds each captured block
   * entity from its parked tag, and tags whose position has no node are dropped when the map is
   * cleared.
   */
  private void hydrate() {
    if (level == null || pending.isEmpty()) return;
    for (var e : pending.entrySet()) {
      Node n = index.get(e.getKey());
      if (n != null) {
        n.entity = BlockEntity.loadStatic(n.pos, n.state, e.getValue(), level.registryAccess());
        if (n.entity != null) n.entity.setLevel(level);
      }
    }
    pending.clear();
    RigRuntime.register(this);
  }
  /**
   * Hydrates parked nodes as soon as the level is attached instead of waiting for the first tick.
   */
  @Override public void onLoad() { super.onLoad(); hydrate(); RigRuntime.register(this); Infrastructure.invalidate(); }
  public MotorEntity(BlockPos p, BlockState s) { super(ClubLights.MOTOR_ENTITY.get(), p, s); }
  /**
   * Any block state that is neither the hoist nor the motor desk counts as kind 2.
   */
  public int kind() { return getBlockState().is(ClubLights.HOIST.get()) ? 0 : getBlockState().is(ClubLights.MOTOR_DESK.get()) ? 1 : 2; }
  /**
   * True for a master (it holds nodes) and for a support that points at a master.
   */
  public boolean engaged() { return !nodes.isEmpty() || masterPos != null; }
  /**
   * Resolves masterPos only when its chunk is loaded and holds a MotorEntity, so a support whose
   * master is unloaded gets null.
   */
  public MotorEntity master() { return !nodes.isEmpty() ? this : masterPos != null && level != null && level.hasChunkAt(masterPos) && level.getBlockEntity(masterPos) instanceof MotorEntity m ? m : null; }
  public Node node(BlockPos p) { return index.get(p); }
  /**
   * On the client, a running hoist extrapolates from the last packet, with elapsed time capped at
   * 0.25 s so a stalled connection cannot push the guess far. Elsewhere the stored drop is
   * returned.
   */
  public double height(float partial) {
    if (level != null && level.isClientSide() && running) {
      // Predict the position since the last server update
      double seconds = Math.min(.25, (System.nanoTime() - receivedAt) / 1_000_000_000D);
      if (musicDriven) {
        double predicted = Math.clamp(drop + velocity * seconds, 0, musicCap);
        // If the prediction crosses the target, the two differences have opposite signs. Example:
        // drop 5.8, target 6, velocity 2, 0.25 s gives 6.3, (0.2)(-0.3) < 0, so 6 is returned.
        return (target - drop) * (target - predicted) < 0 ? target : predicted;
      }
      // A linear step capped at the remaining distance. Example: drop 2, target 6, speed 0.5, 0.1
      // s gives 2.05.
      return drop + Math.signum(target - drop) * Math.min(Math.abs(target - drop), speed * seconds);
    }
    return drop;
  }
  /**
   * Builds one support per attachment at the centre of its truss block, using the hoist's live
   * height when loaded and recording it, or else the last recorded height, or 0.
   */
  private java.util.List<RigPose.Support> supportPoints(float partial) {
    var points = new java.util.ArrayList<RigPose.Support>();
    for (var e : attachments.entrySet()) {
      double height = supportHeights.getOrDefault(e.getKey(), 0D);
      if (level != null && level.hasChunkAt(e.getKey()) && level.getBlockEntity(e.getKey()) instanceof MotorEntity m) {
        height = m.height(partial); supportHeights.put(e.getKey(), height);
      }
      points.add(new RigPose.Support(Vec3.atCenterOf(e.getValue()), height));
    }
    return points;
  }
  /**
   * Tries the tilt-limited solve first (43 if any loaded support is music-driven, else 45), then
   * the unlimited solve. If both throw, the previous pose is kept, so callers get a pose even for
   * an unsolvable layout.
   */
  public RigPose pose(float partial) {
    try {
      var points = supportPoints(partial);
      boolean musical = attachments.keySet().stream().anyMatch(p -> level != null && level.getBlockEntity(p) instanceof MotorEntity m && m.musicDriven);
      try { lastPose = RigPose.solve(points, musical ? 43 : 45); }
      catch (IllegalArgumentException strict) { lastPose = RigPose.solve(points); }
    } catch (IllegalArgumentException ignored) { }
    return lastPose;
  }
  /**
   * Freezes every loaded support of the master in place (target = drop) with the given status; the
   * master is among its own attachments. Without a master, only this hoist is frozen.
   */
  private void haltAssembly(String reason) {
    var master = master();
    if (master == null) { target = drop; running = false; status = reason; sync(); return; }
    for (var p : master.attachments.keySet()) if (level.hasChunkAt(p) && level.getBlockEntity(p) instanceof MotorEntity m) { m.target = m.drop; m.running = false; m.status = reason; m.sync(); }
  }
  /**
   * Hoists in the same group reachable through the network, sorted by packed position for a stable
   * order.
   */
  public java.util.List<MotorEntity> linked() {
    if (level instanceof ServerLevel l) return Infrastructure.devices(l, worldPosition, 1).stream().map(l::getBlockEntity).filter(e -> e instanceof MotorEntity m && m.kind() == 0 && m.group == group).map(e -> (MotorEntity)e).sorted(java.util.Comparator.comparingLong(e -> e.getBlockPos().asLong())).toList();
    return java.util.List.of();
  }
  /**
   * Action 1 raises to 0 and action 3 stops; any other action lowers to travel, or to MAX_DROP for
   * a controller. Every desk on the network has its show stopped and music paused first, so the
   * manual command is not overridden. move may throw with a message key.
   */
  public void command(int action) {
    if (level instanceof ServerLevel l) {
      for (var pos : Infrastructure.devices(l, worldPosition, 1)) if (l.getBlockEntity(pos) instanceof MotorEntity desk && desk.kind() == 1) { if (desk.show.playing) desk.show.stop(); desk.music.pause(); }
      move(group, action == 1 ? 0 : (kind() == 2 ? MAX_DROP : travel), speed, action == 3);
    }
  }
  /**
   * A hoist controls only itself; a controller takes every group in its range and ignores
   * selected; a desk takes only the selected group.
   */
  public java.util.List<MotorEntity> motors(int selected) {
    if (!(level instanceof ServerLevel l)) return java.util.List.of();
    return kind() == 0 ? java.util.List.of(this) : connectedMotors(l).stream().filter(m -> kind() == 2 ? (m.group >= firstGroup() && m.group <= lastGroup()) : m.group == selected).toList();
  }
  /**
   * Queried at most once per game tick; later calls in the same tick reuse the list.
   */
  private java.util.List<MotorEntity> connectedMotors(ServerLevel l) {
    if (motorLookupTick != l.getGameTime()) {
      motorLookupTick = l.getGameTime();
      motorLookup = Infrastructure.devices(l, worldPosition, 1).stream().map(l::getBlockEntity)
          .filter(e -> e instanceof MotorEntity m && m.kind() == 0).map(e -> (MotorEntity) e).toList();
    }
    return motorLookup;
  }
  /**
   * Checks run before any motor is changed: the group must not be empty, then power from the
   * network or its own buffer (skipped for stops), then every motor must be engaged with a
   * resolvable master.
   */
  public void move(int selected, double destination, double rate, boolean stop) {
    if (!(level instanceof ServerLevel l)) return;
    var motors = motors(selected);
    if (motors.isEmpty()) throw new IllegalArgumentException("rig.error.group");
    if (!stop && !Infrastructure.supplied(l, worldPosition) && power.getAmountAsInt() == 0) throw new IllegalArgumentException("rig.error.power");
    if (!stop) for (var m : motors) if (!m.engaged() || m.master() == null) throw new IllegalArgumentException("rig.error.attach");
    // A controller takes its rate from the first desk found on the network.
    if (kind() == 2 && !stop) for (var p : Infrastructure.devices(l, worldPosition, 1)) if (l.getBlockEntity(p) instanceof MotorEntity desk && desk.kind() == 1) { rate = desk.speed; break; }
    // Destinations are clamped, e.g. 40 becomes 32. A motor already within 1e-6 of its target
    // reports ready instead of moving.
    for (var m : motors) { m.musicDriven = false; m.target = stop ? m.drop : Math.clamp(destination, 0, MAX_DROP); m.speed = rate; m.running = !stop && Math.abs(m.target - m.drop) > 1e-6; m.status = stop ? "rig.status.stopped" : m.running ? "rig.status.moving" : "rig.status.ready"; m.sync(); }
    // Recomputes this block's summary so its display reflects the new targets right away.
    down = destination > 0; refreshHeight(); sync();
  }
  /**
   * Without a range the current group is used, and lastGroup falls back to the first group when
   * rangeEnd is below it. Example: rangeStart 0, rangeEnd 0, group 3 gives groups 3..3.
   */
  public int firstGroup() { return rangeStart > 0 ? rangeStart : group; }
  public int lastGroup() { return rangeEnd >= firstGroup() ? rangeEnd : firstGroup(); }
  /**
   * Only controllers take a range, with 1 <= first <= last <= 32; the selected group is reset to
   * the first.
   */
  public void range(int first, int last) {
    if (kind() != 2 || first < 1 || last < first || last > 32) throw new IllegalArgumentException("rig.error.input");
    rangeStart = first; rangeEnd = last; group = first; refreshHeight(); sync();
  }
  /**
   * A smaller drop means higher, so a target below drop counts as moving up. An empty group gives
   * height 0 and all flags false.
   */
  public void refreshHeight() {
    var motors = motors(group);
    groupCount = motors.size();
    groupHeight = motors.stream().mapToDouble(m -> m.drop).average().orElse(0);
    movingUp = motors.stream().anyMatch(m -> m.running && m.target < m.drop);
    movingDown = motors.stream().anyMatch(m -> m.running && m.target > m.drop);
    angleLimited = motors.stream().anyMatch(m -> m.status.equals("rig.error.angle"));
  }
  /**
   * Returns 0 when unpowered or with no motors. While angle-limited, bit 2 is on for 10 ticks out
   * of every 20.
   */
  public int panelSignals(long ticks) {
    if (!power.powered || groupCount == 0) return 0;
    // bit 1: moving up, bit 2: idle (blinks while angle-limited), bit 4: moving down
    return (movingUp ? 1 : 0) | (movingDown ? 4 : 0)
      | ((angleLimited ? ticks % 20 < 10 : (!movingUp && !movingDown)) ? 2 : 0);
  }
  public double displayedHeight(float partial) { return kind() == 0 ? height(partial) : groupHeight; }
  /**
   * Throws if any support is not a loaded MotorEntity or if no pose exists with every support at
   * its target height.
   */
  private void validateTargets() {
    var points = new java.util.ArrayList<RigPose.Support>();
    for (var e : attachments.entrySet()) {
      if (level.getBlockEntity(e.getKey()) instanceof MotorEntity m) points.add(new RigPose.Support(Vec3.atCenterOf(e.getValue()), m.target));
      else throw new IllegalArgumentException("rig.error.missing");
    }
    RigPose.solve(points);
  }
  /**
   * Only an idle, unengaged hoist on the server can assemble. It scans straight down through air
   * to the first truss block, and an unloaded chunk or any other block aborts.
   */
  public void assemble() {
    if (!(level instanceof ServerLevel l) || kind() != 0 || engaged()) throw new IllegalArgumentException("rig.error.attach");
    BlockPos first = null;
    for (int y = 1; y <= MAX_DROP; y++) {
      BlockPos p = worldPosition.below(y);
      if (!l.hasChunkAt(p)) throw new IllegalArgumentException("rig.error.chunks");
      if (l.getBlockState(p).getBlock() instanceof TrussBlock) { first = p; break; }
      if (!l.getBlockState(p).isAir()) throw new IllegalArgumentException("rig.error.chain");
    }
    if (first == null) throw new IllegalArgumentException("rig.error.truss");
    // Flood-fills across the six faces from the first truss, passing MAX_NODES as the limit.
    Set<BlockPos> trusses = CableGraph.collect(List.of(first), p -> {
      var next = new ArrayList<BlockPos>();
      for (var d : Direction.values()) { BlockPos n = p.relative(d); if (l.hasChunkAt(n) && l.getBlockState(n).getBlock() instanceof TrussBlock) next.add(n); }
      return next;
    }, MAX_NODES);
    int y = first.getY();
    // Every truss must share the first truss's Y level and lie within Manhattan distance 64 of it.
    for (BlockPos p : trusses) if (p.getY() != y || p.distManhattan(first) > 64) throw new IllegalArgumentException("rig.error.planar");
    // Find the hoist hanging above each truss block
    Map<BlockPos, BlockPos> supports = new LinkedHashMap<>();
    // For each truss, looks upward through air for a hoist. A free hoist becomes its support, an
    // engaged one aborts the whole assembly, and any other solid block ends the search for that
    // truss.
    for (BlockPos p : trusses) for (int dy = 1; dy <= MAX_DROP; dy++) {
      BlockPos up = p.above(dy);
      if (!l.hasChunkAt(up)) throw new IllegalArgumentException("rig.error.chunks");
      BlockState s = l.getBlockState(up);
      if (l.getBlockEntity(up) instanceof MotorEntity m && m.kind() == 0) { if (m.engaged()) throw new IllegalArgumentException("rig.error.claimed"); supports.put(up, p); break; }
      if (!s.isAir()) break;
    }
    // The hoist running this must itself be one of the supports.
    if (!supports.containsKey(worldPosition)) throw new IllegalArgumentException("rig.error.attach");
    var selected = new LinkedHashSet<>(trusses);
    // Fixtures touching a truss join the selection; a video block aborts, and an audio block pulls
    // in every segment of its stack.
    for (BlockPos p : trusses) for (var d : Direction.values()) {
      BlockPos n = p.relative(d); if (!l.hasChunkAt(n)) throw new IllegalArgumentException("rig.error.chunks");
      BlockState s = l.getBlockState(n);
      if (s.getBlock() instanceof VideoBlock) throw new IllegalArgumentException("video.fixed_only");
      if (s.getBlock() instanceof HeadBlock || s.getBlock() instanceof LaserBlock || s.getBlock() instanceof FogBlock || s.getBlock() instanceof BarBlock || s.getBlock() instanceof AudioBlock || s.getBlock() instanceof ConduitBlock) {
        selected.add(n);
        if (s.getBlock() instanceof AudioBlock b) {
          BlockPos root = AudioBlock.base(n, s);
          for (int i=0;i<b.height();i++) selected.add(AudioBlock.segment(root, s, i));
        }
      }
    }
    // Two passes add conduits next to the selection but within Manhattan distance 2 of a truss, so
    // chains can grow two steps. Iterating a copy lets the set grow during the pass.
    for (int pass=0;pass<2;pass++) for (BlockPos p : List.copyOf(selected)) for (var d : Direction.values()) {
      BlockPos n=p.relative(d);
      if (l.hasChunkAt(n) && l.getBlockState(n).is(ClubLights.CONDUIT.get()) && trusses.stream().anyMatch(t->t.distManhattan(n)<=2)) selected.add(n);
    }
    // The limit is checked after fixtures and conduits are added, not only on the trusses.
    if (selected.size() > MAX_NODES) throw new IllegalArgumentException("rig.error.size");
    var snapshot = new ArrayList<Node>();
    // Each block entity is copied through a full save and reload so the node owns an independent
    // instance. Any failure throws before a single block is removed.
    for (BlockPos p : selected) {
      if (!l.hasChunkAt(p)) throw new IllegalArgumentException("rig.error.chunks");
      if (RigRuntime.owner(l, p) != null) throw new IllegalArgumentException("rig.error.claimed");
      BlockState s = l.getBlockState(p); BlockEntity old = l.getBlockEntity(p);
      BlockEntity copy = old == null ? null : BlockEntity.loadStatic(p, s, old.saveWithFullMetadata(l.registryAccess()), l.registryAccess());
      if (old != null && copy == null) throw new IllegalArgumentException("rig.error.save");
      if (copy != null) copy.setLevel(l);
      snapshot.add(new Node(p, s, copy));
    }
    // Assembly state is committed only after every check has passed.
    nodes.addAll(snapshot); snapshot.forEach(n -> index.put(n.pos, n)); attachments.putAll(supports); RigRuntime.register(this);
    RigRuntime.capturing = true;
    // The capturing flag is reset in finally even if setBlock throws. Flags 18 send the change to
    // clients and skip neighbour shape updates.
    try { for (BlockPos p : selected) l.setBlock(p, Blocks.AIR.defaultBlockState(), 18); }
    finally { RigRuntime.capturing = false; }
    // Every support, including this hoist, is pointed at this master and reset to height 0.
    for (var p : supports.keySet()) { MotorEntity m = (MotorEntity)l.getBlockEntity(p); m.masterPos = worldPosition; m.drop = 0; m.target = 0; m.running = false; m.status = "rig.status.ready"; m.sync(); }
    Infrastructure.invalidate(); status = "rig.status.ready"; dirty = true; sync();
  }
  public void release() {
    // Callable on any support; the work is handed to the master.
    MotorEntity master = master(); if (master == null) throw new IllegalArgumentException("rig.error.attach"); if (master != this) { master.release(); return; }
    if (!(level instanceof ServerLevel l)) return;
    // Every support must be home (drop at most 0.001) and stopped, and every captured position
    // must be loaded and still air, before anything changes.
    for (BlockPos p : attachments.keySet()) if (!(l.getBlockEntity(p) instanceof MotorEntity m) || m.drop > 1e-3 || m.running) throw new IllegalArgumentException("rig.error.home");
    for (Node n : nodes) if (!l.hasChunkAt(n.pos) || !l.getBlockState(n.pos).isAir()) throw new IllegalArgumentException("rig.error.obstacle");
    var restore = List.copyOf(nodes); RigRuntime.unregister(this); RigRuntime.capturing = true;
    // Places each state back, then copies the node's saved data into the block entity the world
    // created for it and pushes the change to clients.
    try { for (Node n : restore) { l.setBlock(n.pos, n.state, 18); if (n.entity != null) { BlockEntity e=l.getBlockEntity(n.pos); if (e!=null){ e.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, l.registryAccess(), n.entity.saveWithoutMetadata(l.registryAccess()))); e.setChanged(); l.sendBlockUpdated(n.pos, n.state, n.state, 3); } } } }
    finally { RigRuntime.capturing = false; }
    // Supports are detached here; the master's own masterPos is cleared in the next line.
    for (BlockPos p : attachments.keySet()) if (l.getBlockEntity(p) instanceof MotorEntity m) { m.masterPos = null; m.status = "rig.status.idle"; m.sync(); }
    // The part entities that showed the moving assembly are removed.
    parts.values().forEach(RigPartEntity::discard); parts.clear(); nodes.clear(); index.clear(); attachments.clear(); masterPos = null; Infrastructure.invalidate(); status = "rig.status.idle"; sync();
  }
  public static void tick(Level l, BlockPos p, BlockState s, MotorEntity m) {
    // Hydration is retried every tick in case the tag arrived before the level.
    m.hydrate();
    // Clients only tick captured fog machines, and only on the master.
    if (l.isClientSide()) { if (!m.nodes.isEmpty()) for (Node n : m.nodes) if (n.entity instanceof FogEntity f) FogBlock.clientTick(l,n.pos,n.state,f); return; }
    ServerLevel sl = (ServerLevel)l;
    // A running hoist requests 40 per tick from the network.
    Infrastructure.service(sl, p, m.power, m.kind() == 0 && m.running ? 40 : 0, false);
    if (m.kind() == 0) {
      if (m.running) {
        if (!m.power.powered) m.haltAssembly("rig.error.power");
        else {
          // The linear step is speed/20 per tick, e.g. speed 0.5 moves 0.025 blocks per tick.
          double next = m.drop + Math.signum(m.target - m.drop) * Math.min(Math.abs(m.target - m.drop), m.speed / 20);
          if (m.musicDriven) {
            // The desired velocity is the square root of the remaining distance, capped at speed,
            // and velocity changes by at most 0.025 per tick. Example: 4 blocks left at speed 0.5
            // wants 0.5; 0.04 left wants 0.2. Crossing the target snaps to it.
            double wanted = Math.signum(m.target - m.drop) * Math.min(m.speed, Math.sqrt(Math.abs(m.target - m.drop)));
            m.velocity += Math.clamp(wanted - m.velocity, -.025, .025);
            next = Math.clamp(m.drop + m.velocity / 20, 0, m.musicCap);
            if ((m.target - m.drop) * (m.target - next) < 0) next = m.target;
          }
          // drop is changed tentatively so the master's support points see the new height.
          var master = m.master(); double old = m.drop; m.drop = next; boolean unsafe = false;
          if (master != null) try { RigPose.solve(master.supportPoints(0), m.musicDriven ? 43 : 45); } catch (IllegalArgumentException e) {
            unsafe = true;
            // Music-driven motors may still move if the step reduces the tilt
            if (m.musicDriven) try {
              double angle = angle(RigPose.solve(master.supportPoints(0)));
              m.drop = old; double previous = angle(RigPose.solve(master.supportPoints(0)));
              m.drop = next; unsafe = angle >= previous - 1e-7;
            } catch (IllegalArgumentException ignored) { }
          }
          // On an unsafe step, a music-driven hoist stays running and retries next tick, while any
          // other hoist stops with the angle error.
          if (unsafe) {
            m.drop = old;
            if (!m.musicDriven) { m.target = old; m.running = false; m.status = "rig.error.angle"; m.sync(); }
          }
          else if (master != null && master.canOccupy(master.pose(0))) {
            // Only setChanged here; clients learn the new height from the periodic motion packets
            // below.
            m.running = Math.abs(m.target - m.drop) > 1e-6; if (!m.running) { m.status = "rig.status.ready"; m.velocity = 0; } m.setChanged();
          }
          else { m.drop = old; m.haltAssembly("rig.error.obstacle"); }
        }
      }
      // Only the master has nodes; it ticks captured fog, head and audio entities and then moves
      // the part entities.
      if (!m.nodes.isEmpty()) { for (Node n : m.nodes) { if (n.entity instanceof FogEntity f) FogEntity.tick(l,n.pos,n.state,f); else if (n.entity instanceof HeadEntity h) HeadEntity.serverTick(l,n.pos,n.state,h); else if (n.entity instanceof AudioDeviceEntity a) AudioDeviceEntity.tick(l,n.pos,n.state,a); } m.updateParts(sl); }
    }
    if (m.kind() == 1) { m.show.tick(); m.music.tick(); }
    // Desks and controllers refresh their group summary every 5 ticks.
    if (m.kind() != 0 && l.getGameTime() % 5 == 0) { m.refreshHeight(); m.sync(); }
    // Every 5 ticks while running or dirty, and every 20 ticks otherwise, an update goes out: full
    // if dirty, motion-only if not.
    if (l.getGameTime() % 5 == 0 && (m.running || m.dirty || l.getGameTime() % 20 == 0)) { boolean changed = m.dirty; m.dirty = false; if (changed) m.sync(); else m.syncMotion(); }
  }
  private static double angle(RigPose pose) {
    // Angle between the pose's up direction and world up, in radians; the clamp keeps rounding
    // error from pushing acos out of its domain.
    return Math.acos(Math.clamp(pose.direction(new Vec3(0, 1, 0)).y, -1, 1));
  }
  private AABB nodeBox(Node n, RigPose pose) {
    var shape = n.state.getCollisionShape(level, n.pos);
    return pose.bounds((shape.isEmpty() ? new AABB(0, 0, 0, 1, 1, 1) : shape.bounds()).move(n.pos)).deflate(.001);
  }

  /**
   * Tests each local collision box of the node, placed at the node and shrunk slightly, against
   * the obstacle through the pose's own intersection test.
   */
  private boolean nodeIntersects(List<AABB> boxes, Node n, RigPose pose, AABB obstacle) {
    for (var local : boxes) if (pose.intersects(local.move(n.pos).deflate(.001), obstacle)) return true;
    return false;
  }
  /**
   * Fails if the untilted layout is unsolvable or any support is unloaded or missing. Each node's
   * collision envelope is transformed into a world box, and the union of those boxes is used for
   * one entity query.
   */
  private boolean canOccupy(RigPose pose) {
    try { RigPose.solve(supportPoints(0)); } catch (IllegalArgumentException e) { return false; }
    for (BlockPos p : attachments.keySet()) if (!level.hasChunkAt(p) || !(level.getBlockEntity(p) instanceof MotorEntity)) return false;
    AABB assemblyBounds = null; var bounds = new ArrayList<AABB>(nodes.size()); var shapes = new ArrayList<List<AABB>>(nodes.size());
    for (Node n : nodes) {
      List<AABB> local = n.collision(level); shapes.add(local); AABB envelope=local.getFirst();
      for (int k=1;k<local.size();k++) envelope=envelope.minmax(local.get(k));
      AABB box=pose.bounds(envelope.move(n.pos)).deflate(.001);
      bounds.add(box);
      assemblyBounds = assemblyBounds == null ? box : assemblyBounds.minmax(box);
    }
    List<net.minecraft.world.entity.Entity> entities = assemblyBounds == null ? List.of()
        : level.getEntities((net.minecraft.world.entity.Entity) null, assemblyBounds, e -> (e instanceof net.minecraft.world.entity.player.Player player && !player.isSpectator()) || (e instanceof RigPartEntity part && !part.owner().equals(worldPosition)));
    var obstacleShapes = new java.util.HashMap<BlockPos, List<AABB>>();
    for (int nodeIndex = 0; nodeIndex < nodes.size(); nodeIndex++) {
      Node n=nodes.get(nodeIndex); AABB box=bounds.get(nodeIndex); List<AABB> local = shapes.get(nodeIndex);
      // A node leaving the world's height range fails the check.
      if (box.minY < level.getMinY() || box.maxY > level.getMaxY()) return false;
      // Every block cell under the node's box is checked. Unloaded cells or cells outside the
      // border fail, the support hoists are skipped, and obstacle shapes are cached per position
      // for this call.
      for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX,box.minY,box.minZ), BlockPos.containing(box.maxX,box.maxY,box.maxZ))) {
        if (!level.hasChunkAt(p) || !level.getWorldBorder().isWithinBounds(p)) return false;
        if (attachments.containsKey(p) && level.getBlockEntity(p) instanceof MotorEntity support && support.kind() == 0) continue;
        // immutable() is needed because betweenClosed reuses one mutable position, which would
        // corrupt the cache keys.
        for (AABB obstacle : obstacleShapes.computeIfAbsent(p.immutable(), q -> level.getBlockState(q).getCollisionShape(level,q).toAabbs())) {
          // The cheap box test runs first; the exact pose test runs only on overlap.
          if (obstacle.move(p).intersects(box) && nodeIntersects(local, n, pose, obstacle.move(p))) return false;
        }
      }
      for (var entity : entities) {
        if (entity.getBoundingBox().intersects(box) && nodeIntersects(local, n, pose, entity.getBoundingBox())) return false;
      }
    }
    return true;
  }
  /**
   * Keeps one part entity per node, recreating any missing or removed one, and places each at its
   * node's centre under the current pose.
   */
  private void updateParts(ServerLevel l) {
    RigPose pose = pose(0);
    for (Node n : nodes) {
      RigPartEntity part = parts.get(n.pos);
      if (part == null || part.isRemoved()) {
        part = new RigPartEntity(ClubLights.RIG_PART.get(), l); part.owner=worldPosition; part.source=n.pos; part.assembly=this;
        part.move(pose.point(Vec3.atCenterOf(n.pos))); l.addFreshEntity(part); parts.put(n.pos, part);
      }
      part.move(pose.point(Vec3.atCenterOf(n.pos)));
    }
  }
  // Sends only the motion fields unless a full update is still queued
  private void syncMotion() {
    // If a full update is still queued, this stays a full packet.
    compactPacket = !fullPacketPending;
    setChanged();
    if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
  }
  /**
   * Marks a full packet as pending so a following syncMotion cannot shrink it.
   */
  public void sync() { fullPacketPending = true; compactPacket = false; setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3); }
  @Override protected void saveAdditional(ValueOutput o) {
    // In motion-only writes, show and music data are left out.
    super.saveAdditional(o); power.save(o); if (!writingMotion) { show.save(o); music.save(o); } o.putBoolean("musicDriven", musicDriven); o.putDouble("motorVelocity", velocity); o.putDouble("motorMusicCap", musicCap); o.putInt("rangeStart", rangeStart); o.putInt("rangeEnd", rangeEnd); o.putBoolean("movingUp", movingUp); o.putBoolean("movingDown", movingDown); o.putBoolean("angleLimited", angleLimited); o.putDouble("groupHeight", groupHeight); o.putInt("groupCount", groupCount); o.putInt("group", group); o.putDouble("drop", drop); o.putDouble("target", target); o.putDouble("travel", travel); o.putDouble("speed", speed); o.putBoolean("running", running); o.putBoolean("down", down); o.putString("status", status);
    if (masterPos != null) o.store("master", BlockPos.CODEC, masterPos);
    var supports = o.childrenList("supports"); for (var e : attachments.entrySet()) { var c=supports.addChild(); c.store("motor", BlockPos.CODEC, e.getKey()); c.store("point", BlockPos.CODEC, e.getValue()); c.putDouble("height", supportHeights.getOrDefault(e.getKey(), 0D)); }
    // Motion packets skip the captured blocks
    if (writingMotion) { o.putBoolean("motionOnly", true); return; }
    // A node whose block entity is still parked keeps its raw tag, so the data survives a save
    // before hydration.
    var rig = o.childrenList("rig"); for (var n : nodes) { var c = rig.addChild(); c.store("pos", BlockPos.CODEC, n.pos); c.store("state", BlockState.CODEC, n.state); if (n.entity != null) c.store("entity", CompoundTag.CODEC, n.entity.saveWithFullMetadata(level.registryAccess())); else if (pending.containsKey(n.pos)) c.store("entity", CompoundTag.CODEC, pending.get(n.pos)); }
  }
  @Override protected void loadAdditional(ValueInput i) {
    // Each numeric field is clamped on read, e.g. a stored speed of 5 becomes 2. receivedAt is
    // reset so client prediction starts from this packet.
    super.loadAdditional(i); power.load(i); if (!i.getBooleanOr("motionOnly", false)) { show.load(i); music.load(i); } musicDriven=i.getBooleanOr("musicDriven", false); velocity=Math.clamp(i.getDoubleOr("motorVelocity",0),-2,2); musicCap=Math.clamp(i.getDoubleOr("motorMusicCap", MAX_DROP),0,MAX_DROP); rangeStart=Math.clamp(i.getIntOr("rangeStart",0),0,MAX_DROP); rangeEnd=Math.clamp(i.getIntOr("rangeEnd",0),0,MAX_DROP); movingUp=i.getBooleanOr("movingUp",false); movingDown=i.getBooleanOr("movingDown",false); angleLimited=i.getBooleanOr("angleLimited",false); groupHeight=i.getDoubleOr("groupHeight",0); groupCount=i.getIntOr("groupCount",0); group=Math.clamp(i.getIntOr("group",1),1,MAX_DROP); drop=Math.clamp(i.getDoubleOr("drop",0),0,MAX_DROP); target=Math.clamp(i.getDoubleOr("target",0),0,MAX_DROP); travel=Math.clamp(i.getDoubleOr("travel",8),0,MAX_DROP); speed=Math.clamp(i.getDoubleOr("speed",.5),.1,2); running=i.getBooleanOr("running",false); down=i.getBooleanOr("down",false); status=i.getStringOr("status","rig.status.idle"); masterPos = i.read("master", BlockPos.CODEC).orElse(null); receivedAt=System.nanoTime(); attachments.clear(); supportHeights.clear(); for (var c : i.childrenListOrEmpty("supports")) { var p=c.read("motor",BlockPos.CODEC); var q=c.read("point",BlockPos.CODEC); if(p.isPresent()&&q.isPresent()) { attachments.put(p.get(),q.get()); supportHeights.put(p.get(), c.getDoubleOr("height",0D)); } }
    // A motion-only tag stops here, leaving the captured nodes as they were.
    if (i.getBooleanOr("motionOnly", false)) return;
    // The old index is kept so unchanged block entities can be reused, and runtime registration is
    // dropped while nodes are rebuilt.
    var previous=new HashMap<>(index); RigRuntime.unregister(this); nodes.clear(); index.clear(); pending.clear(); for (var c : i.childrenListOrEmpty("rig")) {
      // Entries without a position or state are skipped, and entries past MAX_NODES are dropped.
      var p=c.read("pos", BlockPos.CODEC); var s=c.read("state", BlockState.CODEC); if (p.isEmpty() || s.isEmpty() || nodes.size() >= MAX_NODES) continue;
      // Without a level, the tag is parked for hydrate() and the node starts with no block entity.
      BlockEntity e=null; var data=c.read("entity", CompoundTag.CODEC); if (data.isPresent() && level == null) pending.put(p.get(), data.get());
      // Reuse the existing block entity when the state is unchanged
      if (data.isPresent() && level != null) { Node old=previous.get(p.get()); if (old != null && old.state.equals(s.get()) && old.entity != null) { e=old.entity; e.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data.get())); } else e=BlockEntity.loadStatic(p.get(), s.get(), data.get(), level.registryAccess()); if (e != null) e.setLevel(level); }
      var n = new Node(p.get(), s.get(), e); nodes.add(n); index.put(n.pos,n);
    } RigRuntime.register(this);
  }
  /**
   * Part entities are discarded with the block entity so none are left in the world.
   */
  @Override public void setRemoved() { RigRuntime.unregister(this); parts.values().forEach(RigPartEntity::discard); parts.clear(); super.setRemoved(); }
  @Override public CompoundTag getUpdateTag(HolderLookup.Provider r) { return saveWithoutMetadata(r); }
  /**
   * writingMotion is reset in finally so a failed write cannot leave later saves motion-only.
   */
  CompoundTag motionTag(HolderLookup.Provider r) { writingMotion = true; try { return saveWithoutMetadata(r); } finally { writingMotion = false; } }
  @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
    // The flag cleared next makes any later syncMotion send compact packets again.
    var packet = compactPacket ? ClientboundBlockEntityDataPacket.create(this, (be, r) -> ((MotorEntity) be).motionTag(r)) : ClientboundBlockEntityDataPacket.create(this);
    fullPacketPending = false;
    return packet;
  }
  /**
   * A captured block: its position, its state and an optional block entity copy.
   */
  public static final class Node {
    public final BlockPos pos; public final BlockState state; public BlockEntity entity; private List<AABB> cachedCollision;
    /**
     * Collision boxes in block-local coordinates; an empty shape becomes a full cube, so every
     * node has at least one box.
     */
    private List<AABB> collision(Level l) {
      if (cachedCollision != null) return cachedCollision;
      var shape=state.getCollisionShape(l,pos); var result=shape.isEmpty() ? List.of(new AABB(0,0,0,1,1,1)) : shape.toAabbs();
      // Only trusses and conduits have fixed shapes worth caching
      if (state.getBlock() instanceof TrussBlock || state.getBlock() instanceof ConduitBlock) cachedCollision=List.copyOf(result);
      return result;
    }
    Node(BlockPos p,BlockState s,BlockEntity e){pos=p;state=s;entity=e;}
  }
}
