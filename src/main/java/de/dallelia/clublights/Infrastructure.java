/*
 * Builds per-level connectivity graphs for the cable lanes (power, DMX, audio, HDMI) and uses them
 * to move energy between devices, find control desks and name lighting universes. component()
 * either flood-fills from a cable-like block or merges the networks that touch a multi-block
 * device. Its results are cached per level by position and lane, expire after 20 game ticks, and
 * are dropped for the whole level whenever a chunk there loads or unloads. service(), supplied()
 * and cableReceivers() read a power network's endpoints and the faces through which they touch it.
 * route() names a head's network after the one desk on its lane and records desk positions and
 * floor aliases for musicDesk(), related() and originalFloorNetwork().
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class Infrastructure {
    /**
     * Keyed weakly by level, so a discarded ServerLevel takes its cache with it. A conductor
     * network is stored under its origin key and under every node it contains.
     */
    private static final Map<ServerLevel, Map<Key, Component>> CACHE = new WeakHashMap<>();
    /**
     * Desk scope string to desk position; filled by route() for desks and read by musicDesk().
     */
    private static final Map<ServerLevel, Map<String, BlockPos>> SOURCES = new WeakHashMap<>();
    /**
     * Routed universe name of a floor mapped to that floor's legacy network name.
     */
    private static final Map<ServerLevel, Map<String, String>> FLOOR_ALIASES = new WeakHashMap<>();

    /**
     * Drops every level's cached components; the next query on any lane rebuilds them.
     */
    public static void invalidate() { CACHE.clear(); }

    /**
     * Lane 0 is power and lanes 1 to 3 are DMX variants; lane 4, used for audio by audioConnected
     * and musicDesk, falls to the default.
     */
    public static String laneName(int lane) {
        return switch (lane) {
            case 0 -> "Strom";
            case 1 -> "DMX";
            case 2 -> "DMX (Altleitung B)";
            case 3 -> "DMX (Altleitung C)";
            case 5 -> "HDMI";
            default -> "XLR";
        };
    }

    /**
     * Any chunk change can add or remove cables, so the whole level's cache is discarded instead
     * of just the affected entries.
     */
    public static void chunkLoaded(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) CACHE.remove(level);
    }
    public static void chunkUnloaded(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) CACHE.remove(level);
    }

    /**
     * Mirrors laneName: lanes 1 to 3 share one DMX cable item, and every unlisted lane gets the
     * audio cable.
     */
    public static Item cableItem(int lane) {
        return switch (lane) {
            case 0 -> ClubLights.POWER_CABLE.get();
            case 1, 2, 3 -> ClubLights.DMX_CABLE.get();
            case 5 -> VideoContent.HDMI.get();
            default -> ClubLights.AUDIO_CABLE.get();
        };
    }

    /**
     * Maps any part of a multi-block device to the one position that stands for it, so endpoint
     * sets hold each device once. Unloaded positions and ordinary blocks come back unchanged.
     */
    public static BlockPos root(ServerLevel l, BlockPos p) {
        if (!l.hasChunkAt(p)) return p;
        BlockState s = RigRuntime.state(l, p);
        if (s.getBlock() instanceof FluidPlantBlock) return FluidPlantBlock.root(p, s);
        if (s.getBlock() instanceof DeskBlock) return DeskBlock.center(p, s);
        if (s.getBlock() instanceof MusicDeskBlock) return MusicDeskBlock.center(p, s);
        if (s.getBlock() instanceof AudioBlock) return AudioBlock.base(p, s);
        return p;
    }

    /**
     * A cable-like neighbour must be open on the facing side as well. Otherwise the neighbour must
     * be loaded and have a power port at its root, or, on lane 0 only, expose an energy capability
     * on the side facing p.
     */
    public static boolean connected(ServerLevel l, BlockPos p, int lane, Direction d) {
        if (!open(l, p, lane, d)) return false;
        BlockPos n = p.relative(d);
        return bus(l, n, lane) ? open(l, n, lane, d.getOpposite())
            : l.hasChunkAt(n) && (port(RigRuntime.entity(l, root(l, n))) != null
            || lane == 0
            && l.getCapability(Capabilities.Energy.BLOCK, n, d.getOpposite()) != null);
    }

    // Whether the block at p carries the given lane onward like a cable.
    private static boolean bus(ServerLevel l, BlockPos p, int lane) {
        // Returning false for unloaded chunks makes every flood fill stop at chunk borders.
        if (!l.hasChunkAt(p)) return false;
        BlockEntity e = RigRuntime.entity(l, p);
        // Kind-0 motors carry every lane and floors carry lanes 0 to 3. Kind-4 utilities carry
        // power always, but carry DMX only while powered. Conduits decide per lane.
        return e instanceof MotorEntity m && m.kind() == 0
            || e instanceof ConduitEntity c && c.has(lane)
            || e instanceof FloorEntity && lane <= 3
            || e instanceof UtilityEntity u && u.kind() == 4
            && (lane == 0 || lane <= 3 && u.power.powered);
    }

    /**
     * Non-conduit blocks count as open on every side; only conduits can close a lane or face.
     */
    private static boolean open(ServerLevel l, BlockPos p, int lane, Direction d) {
        return !(RigRuntime.entity(l, p) instanceof ConduitEntity c) || c.open(lane, d);
    }

    // Collects the connected network around origin; results are cached for 20 ticks.
    private static Component component(ServerLevel l, BlockPos origin, int lane) {
        Map<Key, Component> cache = CACHE.computeIfAbsent(l, x -> new HashMap<>());
        long now = l.getGameTime();
        Key key = new Key(origin.asLong(), lane);
        Component prior = cache.get(key);
        // Example: a component built at tick 100 is reused through tick 119 and rebuilt at tick
        // 120.
        if (prior != null && now - prior.tick < 20) return prior;
        Set<BlockPos> nodes = new LinkedHashSet<>(); Set<BlockPos> ends = new LinkedHashSet<>();
        Map<BlockPos, Set<Direction>> faces = new HashMap<>(); long oldest = now;
        boolean conductor = bus(l, origin, lane);
        if (conductor) {
            try {
                // Neighbours are RigRuntime's explicit links plus face-adjacent conductors open on
                // both sides, with 20_000 passed as the limit.
                nodes.addAll(CableGraph.collect(List.of(origin), p -> {
                    var next = new ArrayList<>(RigRuntime.links(l, p, lane));
                    for (Direction d : Direction.values()) {
                        BlockPos n = p.relative(d);
                        if (open(l, p, lane, d) && bus(l, n, lane) && open(l, n, lane, d.getOpposite())) next.add(n);
                    }
                    return next;
                }, 20_000));
            } catch (IllegalArgumentException tooLarge) {
                // This empty result is returned without being stored, so every later call retries
                // the collection.
                return new Component(now, Set.of(), Set.of(), Map.of());
            }
            for (BlockPos p : nodes) {
                // Utilities inside the network also count as endpoints at their root, because a
                // powered utility can itself be a bus.
                if (RigRuntime.entity(l, p) instanceof UtilityEntity) ends.add(root(l, p));
                for (Direction d : Direction.values()) {
                    if (!open(l, p, lane, d)) continue;
                    BlockPos n = p.relative(d);
                    // Conductor neighbours are already nodes. An endpoint needs a block entity at
                    // its root, and faces records which side of it faces the cable, for later
                    // capability lookups.
                    if (!l.hasChunkAt(n) || bus(l, n, lane)) continue;
                    BlockPos end = root(l, n);
                    if (RigRuntime.entity(l, end) == null) continue;
                    ends.add(end); faces.computeIfAbsent(end, k -> EnumSet.noneOf(Direction.class)).add(d.getOpposite());
                }
            }
        } else {
            // A device origin is its own endpoint; the neighbours of each of its parts are scanned
            // for networks.
            ends.add(root(l, origin));
            // Identity set: conductor components are cached under every node, so adjacent cables
            // of one network return the same object and are merged once.
            Set<Component> children = Collections.newSetFromMap(new IdentityHashMap<>());
            for (BlockPos part : parts(l, origin)) for (Direction d : Direction.values()) {
                BlockPos n = part.relative(d);
                if (!l.hasChunkAt(n)) continue;
                // n is a conductor, so the recursive call takes the conductor branch and recursion
                // never goes deeper than one level.
                if (bus(l, n, lane) && open(l, n, lane, d.getOpposite())) children.add(component(l, n, lane));
                else if (lane == 0 && RigRuntime.entity(l, n) != null) {
                    BlockPos end = root(l, n);
                    ends.add(end); faces.computeIfAbsent(end, k -> EnumSet.noneOf(Direction.class)).add(d.getOpposite());
                }
            }
            // If one network already includes this device and all its faces, that object is
            // reused. It then shares its lazily filled fields (sources, devices, desk candidates)
            // with this key.
            if (children.size() == 1) {
                Component child = children.iterator().next();
                boolean covered = child.endpoints.containsAll(ends) && faces.entrySet().stream().allMatch(e -> child.faces
                    .getOrDefault(e.getKey(), Set.of()).containsAll(e.getValue()));
                if (covered) {
                    cache.put(key, child); return child;
                }
            }
            for (Component child : children) {
                // The merged tick is the oldest child's. Example: a child built at 95 merged at
                // 110 gives tick 95, so the result expires at 115 along with that child.
                oldest = Math.min(oldest, child.tick); nodes.addAll(child.nodes); ends.addAll(child.endpoints);
                child.faces.forEach((p, dirs) -> faces.computeIfAbsent(p, k -> EnumSet.noneOf(Direction.class)).addAll(dirs));
            }
        }
        // Node and endpoint sets are copied immutably; the faces map stays as built.
        Component result = new Component(oldest, Set.copyOf(nodes), Set.copyOf(ends), faces);
        cache.put(key, result);
        // Only conductor results are stored under every node; a merged device result is stored
        // under its own key alone.
        if (conductor) for (BlockPos n : nodes) cache.put(new Key(n.asLong(), lane), result);
        return result;
    }

    /**
     * Fluid plants yield 14 parts, desks their centre and both sides, music desks two blocks, and
     * audio blocks one segment per unit of height; any other block yields p alone.
     */
    private static List<BlockPos> parts(ServerLevel l, BlockPos p) {
        BlockState s = RigRuntime.state(l, p);
        if (s.getBlock() instanceof FluidPlantBlock) {
            var all = new ArrayList<BlockPos>();
            for (int i = 0; i < 14; i++) all.add(FluidPlantBlock.part(p, s.getValue(FluidPlantBlock.FACING), i));
            return all;
        }
        if (s.getBlock() instanceof DeskBlock) return List.of(p,
            p.relative(s.getValue(DeskBlock.FACING).getClockWise()),
            p.relative(s.getValue(DeskBlock.FACING).getCounterClockWise()));
        if (s.getBlock() instanceof MusicDeskBlock) return List.of(p,
            p.relative(s.getValue(MusicDeskBlock.FACING).getClockWise()));
        if (s.getBlock() instanceof AudioBlock b) {
            var a = new ArrayList<BlockPos>();
            for (int i = 0; i < b.height(); i++) a.add(AudioBlock.segment(p, s, i));
            return a;
        }
        return List.of(p);
    }

    /**
     * Video devices of kind 0 have no port, and any type not listed here, such as conduits, yields
     * null.
     */
    public static PowerPort port(BlockEntity e) {
        return e instanceof VideoEntity v ? v.kind() == 0 ? null : v.power
            : e instanceof FluidPlantEntity ? ((FluidPlantEntity) e).power
            : e instanceof HeadEntity ? ((HeadEntity) e).power
            : e instanceof AudioDeviceEntity ? ((AudioDeviceEntity) e).power
            : e instanceof UtilityEntity ? ((UtilityEntity) e).power
            : e instanceof PoweredSwitchEntity ? ((PoweredSwitchEntity) e).power
            : e instanceof MotorEntity ? ((MotorEntity) e).power : null;
    }

    public static String scope(ServerLevel l, BlockPos p) {
        return CableGraph.scope(l.dimension().identifier().toString(), p.asLong());
    }
    /**
     * Accepts 1 to 32768 inclusive; scope "s" and number 7 give "s_u7". related() and musicDesk()
     * split names at the last "_u".
     */
    public static String universe(String scope, int number) {
        if (number < 1 || number > 32768) throw new IllegalArgumentException("Universum 1..32768.");
        return scope + "_u" + number;
    }
    // Consumers never act as energy sources; utilities only when of kind 2 or 3.
    private static boolean sourceCandidate(BlockEntity e) {
        return !(e instanceof HeadEntity || e instanceof AudioDeviceEntity || e instanceof PoweredSwitchEntity
            || e instanceof MotorEntity || e instanceof VideoEntity || e instanceof FluidPlantEntity
            || e instanceof UtilityEntity u && u.kind() != 2 && u.kind() != 3);
    }

    /**
     * Rebuilt at most once per game tick per component. The candidate list is fixed for the
     * component's lifetime, but each entity is rechecked because the block may have changed. A
     * source touching on two faces yields two ports.
     */
    private static List<SourcePort> sourcePorts(ServerLevel l, Component c) {
        long now = l.getGameTime();
        // sourceTick starts at Long.MIN_VALUE, so the first call always builds the list.
        if (c.sourceTick == now) return c.sourcePorts;
        if (c.sources == null) c.sources = c.endpoints.stream().filter(n -> sourceCandidate(RigRuntime.entity(l, n))).toList();
        var ports = new ArrayList<SourcePort>();
        for (BlockPos pos : c.sources) {
            BlockEntity entity = RigRuntime.entity(l, pos);
            if (!sourceCandidate(entity)) continue;
            for (Direction face : c.faces.getOrDefault(pos, Set.of())) {
                EnergyHandler handler = l.getCapability(Capabilities.Energy.BLOCK, pos, face);
                if (handler != null) ports.add(new SourcePort(pos, entity, handler));
            }
        }
        c.sourcePorts = List.copyOf(ports); c.sourceTick = now; return c.sourcePorts;
    }

    /**
     * True when some other live source in p's power network can give at least one unit; a source
     * at p itself never counts.
     */
    public static boolean supplied(ServerLevel l, BlockPos p) {
        for (SourcePort source : sourcePorts(l, component(l, p, 0))) {
            if ((source.entity == null || !source.entity.isRemoved()) && !source.pos.equals(p)
                && canSupply(source.handler)) return true;
        }
        return false;
    }

    /**
     * Devices call this with their per-tick cost. The lastUse check makes repeated calls within
     * one tick return early, so a cost is drawn at most once per tick. wired is still set on every
     * call.
     */
    public static void service(ServerLevel l, BlockPos p, PowerPort power, int cost, boolean always) {
        power.wired = true;
        long now = l.getGameTime();
        if (power.lastUse == now) return;
        power.lastUse = now;
        BlockEntity device = RigRuntime.entity(l, p);
        boolean battery = device instanceof UtilityEntity u && u.kind() == 3;
        boolean fabrication = device instanceof FluidPlantEntity
            || device instanceof UtilityEntity u && u.kind() <= 1;
        // A zero-cost consumer draws nothing: it counts as powered if it holds energy or if any
        // other source in the network could supply.
        if (cost == 0 && !battery && !fabrication) {
            power.powered = power.getAmountAsInt() > 0;
            if (!power.powered) for (SourcePort source : sourcePorts(l, component(l, p, 0))) {
                if ((source.entity != null && source.entity.isRemoved()) || source.pos.equals(p) || source.handler == power) continue;
                if (canSupply(source.handler)) { power.powered = true; break; }
            }
            power.consumed = 0; return;
        }
        // Batteries and fabrication devices fill to capacity; others top up only to cost. Example:
        // capacity 1000, cost 50, amount 30 gives target 50 and a pull of 20.
        int target = battery || fabrication ? power.getCapacityAsInt() : Math.min(power.getCapacityAsInt(), cost);
        if (power.getAmountAsInt() < target) {
            Component c = component(l, p, 0);
            // A battery charges only when one of its input sides (mode below 2) touches the
            // network; otherwise its stored energy alone decides powered.
            if (battery && device instanceof UtilityEntity bank && !inputConnected(l, p, c, bank)) {
                power.powered = power.getAmountAsInt() > 0; power.consumed = 0; return;
            }
            BlockPos usedSource = null;
            for (SourcePort source : sourcePorts(l, c)) {
                // The gap is recomputed per source and capped at 40000 for fabrication and 20000
                // otherwise; once the target is met the loop stops.
                int amount = Math.min(fabrication ? 40000 : 20000, target - power.getAmountAsInt());
                if (amount <= 0) break;
                // Ports of one block are listed consecutively, so skipping the last block that
                // gave energy stops a second pull through another face. Batteries never charge
                // from other batteries.
                if ((source.entity != null && source.entity.isRemoved()) || source.pos.equals(p)
                    || source.pos.equals(usedSource) || source.handler == power
                    || battery && source.entity instanceof UtilityEntity other && other.kind() == 3) continue;
                int moved = InternalPower.pull(source.handler, power, amount);
                // A negative result from the internal path hands the transfer to the generic one.
                if (moved < 0) moved = EnergyTransfers.pull(source.handler, power, amount);
                if (moved > 0) usedSource = source.pos;
            }
        }
        // With a cost, a full cost's worth must be stored, and it is then deducted. Example:
        // amount 50 and cost 50 leave 0 and powered; amount 40 stays at 40, unpowered.
        power.powered = cost > 0 ? power.getAmountAsInt() >= cost : power.getAmountAsInt() > 0;
        power.consumed = power.powered ? cost : 0;
        if (power.powered) power.set(power.getAmountAsInt() - cost);
    }

    private static boolean canSupply(EnergyHandler source) {
        // A negative availability means the internal check does not apply, so the transaction
        // probe below decides.
        int available = InternalPower.available(source);
        if (available >= 0) return available > 0;
        // Simulate a one-unit extraction; the transaction is never committed.
        try (Transaction tx = Transaction.openRoot()) { return source.extract(1, tx) > 0; }
    }

    /**
     * Sides with mode 2 or higher are skipped. A side counts if it touches an open cable node of
     * this network, or an endpoint device with an energy capability facing back.
     */
    private static boolean inputConnected(ServerLevel l, BlockPos p, Component c, UtilityEntity bank) {
        for (Direction d : Direction.values()) {
            if (bank.sideModes[d.ordinal()] >= 2) continue;
            BlockPos n = p.relative(d);
            if (c.nodes.contains(n) && open(l, n, 0, d.getOpposite())) return true;
            if (c.endpoints.contains(root(l, n))
                && l.getCapability(Capabilities.Energy.BLOCK, n, d.getOpposite()) != null) return true;
        }
        return false;
    }

    /**
     * Keeps video devices, fluid plants, and utilities of kind 0, 1 or 3. The root of the block on
     * side is excluded, so energy is not pushed back to its sender; a null side excludes nothing.
     */
    public static List<EnergyHandler> cableReceivers(ServerLevel l, BlockPos p, Direction side) {
        Component c = component(l, p, 0); var receivers = new ArrayList<EnergyHandler>();
        BlockPos sender = side == null ? null : root(l, p.relative(side));
        for (BlockPos end : c.endpoints) {
            if (end.equals(sender)) continue;
            BlockEntity e = RigRuntime.entity(l, end);
            if (!(e instanceof VideoEntity) && !(e instanceof FluidPlantEntity)
                && (!(e instanceof UtilityEntity u) || u.kind() > 1 && u.kind() != 3)) continue;
            for (Direction face : c.faces.getOrDefault(end, Set.of())) {
                EnergyHandler handler = l.getCapability(Capabilities.Energy.BLOCK, end, face);
                // Only the first face with a capability is taken, so a device touching several
                // faces is listed once.
                if (handler != null) { receivers.add(handler); break; }
            }
        }
        return receivers;
    }

    /**
     * Endpoints come first, then cable nodes; the union is built once per component and reused.
     */
    public static Set<BlockPos> devices(ServerLevel l, BlockPos p, int lane) {
        Component c = component(l, p, lane);
        if (c.devices == null) {
            var result = new LinkedHashSet<BlockPos>(c.endpoints); result.addAll(c.nodes);
            c.devices = Set.copyOf(result);
        }
        return c.devices;
    }

    public static List<DeskEntity> desks(ServerLevel l, BlockPos p, int lane) {
        Component c = component(l, p, lane);
        // The sorted desk list is cached with the component. Removal, lane, power and readiness
        // change over time, so they are filtered on every call.
        if (c.deskCandidates == null) {
            c.deskCandidates = c.endpoints.stream().map(n -> RigRuntime.entity(l, n)).filter(e -> e instanceof DeskEntity)
                .map(e -> (DeskEntity) e).sorted(Comparator.comparingLong(e -> e.getBlockPos().asLong())).toList();
        }
        return c.deskCandidates.stream().filter(d -> !d.isRemoved() && d.power.lane == lane && d.power.powered && d.ready()).toList();
    }

    /**
     * Desks name themselves from their own scope and register in SOURCES. Other heads need exactly
     * one ready desk on their lane and otherwise return false with their network unchanged.
     */
    public static boolean route(ServerLevel l, HeadEntity h) {
        // Remember the pre-cable network name once so its data can be carried over.
        if (!h.legacyCaptured) {
            h.legacyNetwork = h.network; h.legacyCaptured = true;
            // The numeric suffix after the last underscore of a registered floor's legacy name
            // becomes its universe; a non-numeric suffix leaves the universe as it was.
            if (h instanceof FloorEntity && FloorData.get(l).registered(h.network))
                try { h.power.universe = Integer.parseInt(h.network.substring(h.network.lastIndexOf('_') + 1)); }
                catch (NumberFormatException ignored) {}
        }
        String name;
        if (h instanceof DeskEntity) {
            SOURCES.computeIfAbsent(l, x -> new HashMap<>()).put(scope(l, h.getBlockPos()), h.getBlockPos());
            name = universe(scope(l, h.getBlockPos()), h.power.universe);
        } else {
            List<DeskEntity> desks = desks(l, h.getBlockPos(), h.power.lane);
            if (desks.size() != 1) return false;
            name = universe(scope(l, desks.getFirst().getBlockPos()), h.power.universe);
        }
        LightingData data = LightingData.get(l);
        // The first use of a universe name copies the legacy lighting, show and sound-to-light
        // data under it.
        if (data.get(name) == null) {
            data.copyUniverse(name, h.legacyNetwork); ShowData.get(l).copyNetwork(h.legacyNetwork, name);
            var cfg = SoundToLight.get(l).settings(h.legacyNetwork);
            if (cfg != null) SoundToLight.get(l).configure(name, cfg);
        }
        // The alias lets floorNetwork, related and originalFloorNetwork map routed names back.
        if (h instanceof FloorEntity && !h.legacyNetwork.isEmpty())
            FLOOR_ALIASES.computeIfAbsent(l, x -> new HashMap<>()).put(name, h.legacyNetwork);
        // sync() runs only when the name actually changes.
        if (!h.network.equals(name)) { h.network = name; h.sync(); }
        return true;
    }
    public static String floorNetwork(HeadEntity h) {
        // Wired floors with a legacy name keep reporting that name.
        return h.power.wired && !h.legacyNetwork.isEmpty() ? h.legacyNetwork : h.network;
    }
    /**
     * Names without an alias pass straight to FloorData. Otherwise the legacy name's related
     * networks are translated back into routed names sharing the same "_u" prefix, then sorted.
     */
    public static List<String> related(ServerLevel l, String net) {
        var map = FLOOR_ALIASES.getOrDefault(l, Map.of()); String old = map.get(net);
        if (old == null) return FloorData.get(l).relatedNetworks(net);
        var related = FloorData.get(l).relatedNetworks(old);
        return map.entrySet().stream().filter(e -> e.getKey().startsWith(net.substring(0, net.lastIndexOf("_u")) + "_u")
            && related.contains(e.getValue())).map(Map.Entry::getKey).sorted().toList();
    }
    /**
     * Audio uses lane 4, and desk must be the root position stored among the endpoints.
     */
    public static boolean audioConnected(ServerLevel l, BlockPos speaker, BlockPos desk) {
        return component(l, root(l, speaker), 4).endpoints.contains(desk);
    }

    public static String originalFloorNetwork(ServerLevel l, String net) {
        return FLOOR_ALIASES.getOrDefault(l, Map.of()).getOrDefault(net, net);
    }

    /**
     * The desk is looked up by the name's part before the last "_u". Among powered music desks on
     * that channel in its audio network, the one with the lowest packed position wins. Returns
     * null if there is no "_u" or no registered desk.
     */
    public static BlockPos musicDesk(ServerLevel l, String net, int channel) {
        int split = net.lastIndexOf("_u"); if (split < 0) return null;
        BlockPos desk = SOURCES.getOrDefault(l, Map.of()).get(net.substring(0, split)); if (desk == null) return null;
        return component(l, desk, 4).endpoints.stream().filter(p -> RigRuntime.entity(l, p) instanceof MusicDeskEntity m && m.channel == channel && m.power.powered).sorted(Comparator.comparingLong(BlockPos::asLong)).findFirst().orElse(null);
    }
    public static boolean enabled(ServerLevel l) { return true; }

    /**
     * Conduits expose a per-side handler only while carrying lane 0 and open on that side; a null
     * side is accepted. The barrel source exists only under the test system property.
     */
    public static void capabilities(RegisterCapabilitiesEvent e) {
        e.registerBlockEntity(Capabilities.Energy.BLOCK, ClubLights.MOTOR_ENTITY.get(), (entity, side) -> entity.power);
        e.registerBlockEntity(Capabilities.Energy.BLOCK, ClubLights.CONDUIT_ENTITY.get(), (c, side) -> {
            return c.has(0) && (side == null || c.open(0, side))
                ? new CableEnergy(c, side) : null;
        });
        if (Boolean.getBoolean("clublights.infrastructureTests")) e.registerBlock(Capabilities.Energy.BLOCK,
            (l, p, s, entity, side) -> InfrastructureGameTests.externalSources.get(p), Blocks.BARREL);
        for (BlockEntityType<? extends HeadEntity> type : List.of(ClubLights.HEAD_ENTITY.get(),
            ClubLights.DESK_ENTITY.get(), ClubLights.FOG_ENTITY.get(), ClubLights.LASER_ENTITY.get(),
            ClubLights.FLOOR_ENTITY.get(), ClubLights.BAR_ENTITY.get())) {
            e.registerBlockEntity(Capabilities.Energy.BLOCK, type, (entity, side) -> port(entity));
        }
        e.registerBlockEntity(Capabilities.Energy.BLOCK, ClubLights.SPEAKER_ENTITY.get(), (entity, side) -> entity.power);
        e.registerBlockEntity(Capabilities.Energy.BLOCK, ClubLights.MUSIC_DESK_ENTITY.get(), (entity, side) -> entity.power);
        // Kind-3 utilities get a separate handler for each side; a null side, or any other kind,
        // gets the shared port.
        e.registerBlockEntity(Capabilities.Energy.BLOCK, ClubLights.UTILITY_ENTITY.get(), (a, side) -> {
            return a.kind() == 3 && side != null ? new EnergySide(a, side.ordinal()) : a.power;
        });
        e.registerBlockEntity(Capabilities.Energy.BLOCK, ClubLights.SWITCH_ENTITY.get(), (entity, side) -> entity.power);
    }

    /**
     * Packed position plus lane, so one block can cache a separate component per lane.
     */
    private record Key(long pos, int lane) {}
    /**
     * Snapshot of one network. tick drives the 20-tick expiry, and the lazily filled fields are
     * shared by every key that points to this object.
     */
    private static final class Component {
        final long tick; final Set<BlockPos> nodes; final Set<BlockPos> endpoints;
        final Map<BlockPos, Set<Direction>> faces; Set<BlockPos> devices; List<BlockPos> sources;
        List<DeskEntity> deskCandidates; long sourceTick = Long.MIN_VALUE;
        List<SourcePort> sourcePorts = List.of();
        Component(long tick, Set<BlockPos> nodes, Set<BlockPos> endpoints, Map<BlockPos, Set<Direction>> faces) {
            this.tick = tick; this.nodes = nodes; this.endpoints = endpoints; this.faces = faces;
        }
    }
    /**
     * One energy-capability face of a source endpoint, with the entity kept for removal and kind
     * checks.
     */
    private record SourcePort(BlockPos pos, BlockEntity entity, EnergyHandler handler) {}

}
