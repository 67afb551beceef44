/*
 * Stores dance-floor groups by prefix in the overworld's saved data. After every change, reindex
 * rebuilds the derived lookups: cells maps each network name of the form prefix_universe to the
 * blocks it drives, and frames and related cache results per network and per prefix. patch scans a
 * rectangle of floor blocks, reserves a free universe range and DMX networks, then gives every
 * block its network and address. sample rewrites a network's channel list from the group's pattern
 * or, for music floors, from a prepared song analysis.
 */
package de.dallelia.clublights;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Persists dance-floor formations and derives their animations from time and music. */
public final class FloorData extends SavedData {
    /**
     * The only persisted state, keyed by prefix; every other map is derived from it or cached.
     */
    private final Map<String, Group> groups;
    /**
     * Lists are built in pack order, and callers read a floor's settings through getFirst().group.
     */
    private final Map<String, List<Cell>> cells = new HashMap<>();
    /**
     * Last output per network; reindex clears it, so changed settings show up on the next sample.
     */
    private final Map<String, Frame> frames = new HashMap<>();
    /**
     * Keyed by prefix and kept across reindex; only musicChannel and a missing audio source drop
     * an entry.
     */
    private final Map<String, Song> songs = new HashMap<>();
    /**
     * Filled lazily by relatedNetworks and cleared by reindex, because a repatch can change the
     * universe count.
     */
    private final Map<String, List<String>> related = new HashMap<>();

    public record Group(String dimension, int x, int y, int z, int width, int depth, String prefix, String types, String pattern,
                        int speed, int brightness, int strobe, int fog, long start, int channel) {
        /**
         * Decoding enforces the same ranges as the setters, and data without music_channel decodes
         * with channel 1.
         */
        public static final Codec<Group> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("dimension").forGetter(Group::dimension), Codec.INT.fieldOf("x").forGetter(Group::x),
                Codec.INT.fieldOf("y").forGetter(Group::y), Codec.INT.fieldOf("z").forGetter(Group::z),
                Codec.intRange(1, 64).fieldOf("width").forGetter(Group::width), Codec.intRange(1, 64).fieldOf("depth").forGetter(Group::depth),
                Codec.STRING.fieldOf("prefix").forGetter(Group::prefix), Codec.STRING.fieldOf("types").forGetter(Group::types),
                Codec.STRING.fieldOf("pattern").forGetter(Group::pattern), Codec.intRange(1, 100).fieldOf("speed").forGetter(Group::speed),
                Codec.intRange(0, 100).fieldOf("brightness").forGetter(Group::brightness), Codec.intRange(0, 255).fieldOf("strobe").forGetter(Group::strobe),
                Codec.intRange(0, 100).fieldOf("fog").forGetter(Group::fog), Codec.LONG.fieldOf("start").forGetter(Group::start),
                Codec.intRange(1, 512).optionalFieldOf("music_channel", 1).forGetter(Group::channel)
        ).apply(i, Group::new));

        /**
         * Defaults the music channel to 1.
         */
        public Group(String dimension, int x, int y, int z, int width, int depth, String prefix, String types, String pattern,
                     int speed, int brightness, int strobe, int fog, long start) {
            this(dimension, x, y, z, width, depth, prefix, types, pattern, speed, brightness, strobe, fog, start, 1);
        }

        /**
         * Requires one type character per block, so types.length() equals width times depth. The
         * pack result is discarded, so anything it throws aborts construction.
         */
        public Group {
            if (types.length() != width * depth || !prefix.matches("[a-z0-9_-]{1,20}") || !FloorPatterns.NAMES.contains(pattern)
                    || channel < 1 || channel > 512) throw new IllegalArgumentException("Ungueltige Tanzflaeche.");
            FloorPatterns.pack(types);
        }

        /**
         * Returns a copy with new effect settings whose start is set to tick, which restarts the
         * pattern's time base.
         */
        Group effect(String next, int s, int b, int st, int f, long tick) {
            return new Group(dimension, x, y, z, width, depth, prefix, types, next, s, b, st, f, tick, channel);
        }
    }

    private record Song(String id, long generation, CompletableFuture<PreparedSongs.Prepared> future) {}

    /**
     * index is row-major, so the block sits at x = index % width and z = index / width within the
     * group.
     */
    private record Cell(Group group, int index, FloorPatterns.Slot slot) {}

    /**
     * A frame is reused only for the same quantized tick and an equal source list.
     */
    private record Frame(long tick, List<Integer> source, List<Integer> output) {}

    /**
     * Only the groups map is serialized; decoding goes through the private constructor, which
     * copies the map and rebuilds the indexes.
     */
    public static final Codec<FloorData> CODEC = Codec.unboundedMap(Codec.STRING, Group.CODEC)
            .xmap(FloorData::new, d -> d.groups);
    public static final SavedDataType<FloorData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("clublights", "dance_floors"), FloorData::new, CODEC);

    public FloorData() { this(Map.of()); }
    private FloorData(Map<String, Group> loaded) { groups = new HashMap<>(loaded); reindex(); }
    /**
     * Always uses overworld storage, so one instance serves every dimension, and each group
     * records its own dimension.
     */
    public static FloorData get(ServerLevel level) { return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE); }

    private void reindex() {
        cells.clear(); frames.clear(); related.clear();
        for (Group group : groups.values()) {
            List<FloorPatterns.Slot> slots = FloorPatterns.pack(group.types);
            for (int index = 0; index < slots.size(); index++) {
                FloorPatterns.Slot slot = slots.get(index);
                cells.computeIfAbsent(group.prefix + "_" + slot.universe(), n -> new ArrayList<>()).add(new Cell(group, index, slot));
            }
        }
    }
    /**
     * For a prefix "club" that needs 3 universes this yields club_1, club_2 and club_3. An
     * unregistered network yields just itself.
     */
    public List<String> relatedNetworks(String network) {
        List<Cell> floor = cells.get(network); if (floor == null) return List.of(network);
        Group group = floor.getFirst().group;
        return related.computeIfAbsent(group.prefix, c -> {
            int count = FloorPatterns.pack(group.types).getLast().universe();
            ArrayList<String> values = new ArrayList<>();
            for (int i = 1; i <= count; i++) values.add(group.prefix + "_" + i);
            return List.copyOf(values);
        });
    }
    public boolean registered(String network) { return cells.containsKey(network); }
    public boolean active(String network) { List<Cell> floor = cells.get(network); return floor != null && !floor.getFirst().group.pattern.equals("manual"); }
    public boolean musicActive(String network) { List<Cell> floor = cells.get(network); return floor != null && floor.getFirst().group.pattern.equals("music"); }
    /**
     * Fog floors are tested on fog and everything else on strobe, and both need a pattern other
     * than manual.
     */
    public boolean effectEnabled(String network, boolean fog) { List<Cell> floor = cells.get(network); return floor != null && active(network) && (fog ? floor.getFirst().group.fog > 0 : floor.getFirst().group.strobe > 0); }
    public Group group(String prefix) { Group group = groups.get(prefix); if (group == null) throw new IllegalArgumentException("Tanzflaeche nicht vorhanden."); return group; }

    /**
     * Walks the desk's lane, keeps registered floor blocks, and returns each owning prefix once,
     * sorted.
     */
    public List<String> connectedGroups(ServerLevel level, DeskEntity desk) {
        return Infrastructure.devices(level, desk.getBlockPos(), desk.power.lane).stream()
                .map(position -> level.getBlockEntity(position)).filter(FloorEntity.class::isInstance).map(FloorEntity.class::cast)
                .map(Infrastructure::floorNetwork).filter(this::registered).map(n -> cells.get(n).getFirst().group.prefix)
                .distinct().sorted().toList();
    }

    /**
     * Reuses a group's prefix when the two corners select exactly its rectangle at the same
     * height. Otherwise the supplied name is returned.
     */
    public String selectionPrefix(String dimension, BlockPos first, BlockPos second, String supplied) {
        int x = Math.min(first.getX(), second.getX()), z = Math.min(first.getZ(), second.getZ());
        int width = Math.abs(first.getX() - second.getX()) + 1, depth = Math.abs(first.getZ() - second.getZ()) + 1;
        return groups.values().stream().filter(group -> group.dimension.equals(dimension) && group.y == first.getY() && first.getY() == second.getY()
                && group.x == x && group.z == z && group.width == width && group.depth == depth)
                .map(Group::prefix).findFirst().orElse(supplied);
    }

    /**
     * Every check runs before LightingData or groups change, so a thrown error leaves both
     * untouched.
     */
    public void patch(ServerLevel level, BlockPos first, BlockPos second, String prefix) {
        if (!prefix.matches("[a-z0-9_-]{1,20}")) throw new IllegalArgumentException("Gruppenname: 1..20 Zeichen a-z, 0-9, _ oder -." );
        if (first.getY() != second.getY()) throw new IllegalArgumentException("Beide Ecken muessen auf gleicher Hoehe sein.");
        int x = Math.min(first.getX(), second.getX()), z = Math.min(first.getZ(), second.getZ());
        int width = Math.abs(first.getX() - second.getX()) + 1, depth = Math.abs(first.getZ() - second.getZ()) + 1;
        if (width > 64 || depth > 64) throw new IllegalArgumentException("Maximal 64x64 Bloecke.");
        if (!groups.containsKey(prefix) && groups.size() >= 8) throw new IllegalArgumentException("Maximal acht Tanzflaechen.");
        List<FloorEntity> floors = new ArrayList<>(); StringBuilder types = new StringBuilder();
        // Z is the outer loop and x the inner, so floors and the type string are row-major and
        // line up index for index with the slots from pack.
        for (int offsetZ = 0; offsetZ < depth; offsetZ++) for (int offsetX = 0; offsetX < width; offsetX++) {
            BlockPos position = new BlockPos(x + offsetX, first.getY(), z + offsetZ);
            if (!level.hasChunkAt(position) || !(level.getBlockEntity(position) instanceof FloorEntity floor))
                throw new IllegalArgumentException("An jeder Position muss ein geladener Tanzflaechenblock stehen: " + position.toShortString());
            floors.add(floor); types.append(floor.footprint());
        }
        // Universes of other devices on the same lanes stay reserved; the floor takes the first free contiguous range.
        Set<Integer> occupied = new HashSet<>(); Set<BlockPos> selected = new HashSet<>(); for (FloorEntity floor : floors) selected.add(floor.getBlockPos());
        // Devices already reached from an earlier floor on the same lane are not walked again.
        Set<String> visited = new HashSet<>();
        for (FloorEntity floor : floors) {
            String key = floor.getBlockPos().asLong() + ":" + floor.power.lane;
            if (visited.contains(key)) continue;
            for (BlockPos position : Infrastructure.devices(level, floor.getBlockPos(), floor.power.lane)) {
                visited.add(position.asLong() + ":" + floor.power.lane);
                if (level.getBlockEntity(position) instanceof HeadEntity head && !(head instanceof DeskEntity)
                        && !selected.contains(position)) occupied.add(head.power.universe);
            }
        }
        // Slides base past each occupied universe. With universes 2 and occupied {2}, base 1 hits
        // 2 and moves to 3; then 3 and 4 are free, so base stays 3.
        int base = 1, universes = universesRequired(types.toString());
        while (true) {
            int candidate = base;
            for (int n = base; n < base + universes; n++) if (occupied.contains(n)) { candidate = n + 1; break; }
            if (candidate == base) break;
            base = candidate;
        }
        if (base + universes - 1 > 32768) throw new IllegalArgumentException("Keine freien Universen fuer Tanzflaeche.");
        String dimension = level.dimension().identifier().toString();
        // Half-open interval test, so rectangles that only touch along an edge do not count as
        // overlapping.
        for (Group existing : groups.values()) if (!existing.prefix.equals(prefix) && existing.dimension.equals(dimension) && existing.y == first.getY()
                && x < existing.x + existing.width && x + width > existing.x && z < existing.z + existing.depth && z + depth > existing.z)
            throw new IllegalArgumentException("Tanzflaechen duerfen sich nicht ueberlappen.");
        List<FloorPatterns.Slot> slots = FloorPatterns.pack(types.toString());
        int requiredNetworks = slots.getLast().universe();
        LightingData lightingData = LightingData.get(level);
        // When a group is repatched, its own networks up to existingNetworks are reused. Any other
        // existing name with this prefix blocks the patch.
        int existingNetworks = groups.containsKey(prefix) ? FloorPatterns.pack(groups.get(prefix).types).getLast().universe() : 0;
        int newNetworks = 0;
        for (int network = 1; network <= requiredNetworks; network++) {
            String name = prefix + "_" + network;
            if (lightingData.get(name) == null) newNetworks++;
            else if (network > existingNetworks) throw new IllegalArgumentException("Netzwerk " + name + " ist bereits belegt. Anderen Gruppennamen verwenden.");
        }
        // Checked before anything is created, so a failure leaves no partial networks.
        if (lightingData.names().size() + newNetworks > 32768) throw new IllegalArgumentException("Nicht genug freie DMX-Netzwerke (maximal 32768).");
        for (int network = 1; network <= requiredNetworks; network++) {
            String name = prefix + "_" + network;
            if (lightingData.get(name) == null) lightingData.create(name);
        }
        // A repatch keeps the effect settings and start. A new group begins manual, speed 40, full
        // brightness, channel 1, starting at the current overworld time.
        Group old = groups.get(prefix);
        groups.put(prefix, new Group(dimension, x, first.getY(), z, width, depth, prefix, types.toString(),
                old == null ? "manual" : old.pattern, old == null ? 40 : old.speed, old == null ? 100 : old.brightness,
                old == null ? 0 : old.strobe, old == null ? 0 : old.fog, old == null ? level.getServer().overworld().getGameTime() : old.start, old == null ? 1 : old.channel));
        // Reindex runs before the blocks are routed, so lookups made during routing already see
        // the new layout.
        reindex(); setDirty();
        for (int index = 0; index < floors.size(); index++) {
            FloorEntity floor = floors.get(index); FloorPatterns.Slot slot = slots.get(index);
            // Slot universes are 1-based within the floor: with base 3, slot universe 2 is put on
            // universe 4.
            floor.patch(prefix + "_" + slot.universe(), slot.address()); floor.power.universe = base + slot.universe() - 1;
            Infrastructure.route(level, floor); floor.sync();
        }
    }
    /**
     * Same count as relatedNetworks: the universe of the last packed slot.
     */
    private static int universesRequired(String types) { return FloorPatterns.pack(types).getLast().universe(); }

    /**
     * The group is validated before any change. reindex drops cached frames, so the new pattern
     * starts at tick.
     */
    public void effect(String prefix, String pattern, int speed, int brightness, int strobe, int fog, long tick) {
        Group old = group(prefix);
        if (!FloorPatterns.NAMES.contains(pattern) || speed < 1 || speed > 100 || brightness < 0 || brightness > 100
                || strobe < 0 || strobe > 255 || fog < 0 || fog > 100) throw new IllegalArgumentException("Bodeneffekt pruefen.");
        groups.put(prefix, old.effect(pattern, speed, brightness, strobe, fog, tick)); reindex(); setDirty();
    }

    public void musicChannel(String prefix, int channel) {
        if (channel < 1 || channel > 512) throw new IllegalArgumentException("XLR-Kanal 1..512.");
        Group old = group(prefix);
        groups.put(prefix, new Group(old.dimension, old.x, old.y, old.z, old.width, old.depth, old.prefix, old.types,
                old.pattern, old.speed, old.brightness, old.strobe, old.fog, old.start, channel));
        // Dropping the cached song makes the next sample prepare the analysis again for the new
        // channel.
        songs.remove(prefix); reindex(); setDirty();
    }

    /** Switches an active floor back to manual control, keeping its other settings. */
    public void suspend(String network) {
        if (active(network)) {
            Group group = cells.get(network).getFirst().group;
            effect(group.prefix, "manual", group.speed, group.brightness, group.strobe, group.fog, group.start);
        }
    }
    /**
     * Without a level there is no network mapping and no music lookup, so music floors render with
     * a null profile.
     */
    public List<Integer> sample(String network, long tick, List<Integer> source) { return sample(null, network, tick, source); }

    public List<Integer> sample(ServerLevel level, String network, long tick, List<Integer> source) {
        return sample(level, network, tick, source, network);
    }

    /**
     * The level form maps the network back to its floor network first. Inactive floors pass source
     * through unchanged.
     */
    public List<Integer> sample(ServerLevel level, String network, long tick, List<Integer> source, String outputNetwork) {
        if (level != null) network = Infrastructure.originalFloorNetwork(level, network);
        if (!active(network)) return source;
        // Music refreshes every 2 ticks and other patterns every 4: tick 103 with resolution 4
        // quantizes to 100.
        int resolution = cells.get(network).getFirst().group.pattern.equals("music") ? 2 : 4;
        long quantized = tick - tick % resolution; Frame cached = frames.get(network);
        if (cached != null && cached.tick == quantized && cached.source.equals(source)) return cached.output;
        AudioAnalysis.Profile profile = null; int at = -1; Group music = cells.get(network).getFirst().group;
        if (music.pattern.equals("music") && level != null) {
            MusicBus.Source audio = MusicBus.get(level).source(level, music.channel, outputNetwork); if (audio != null) {
                // The prepared analysis is cached per floor and renewed when the song or its analysis generation changes.
                Song current = songs.get(music.prefix); long revision = MediaServer.get(level.getServer()).analysisGeneration(audio.id());
                // A new Song is prepared when the floor has none, the song id changes, or the
                // media server reports a new analysis generation.
                if (current == null || !current.id.equals(audio.id()) || current.generation != revision) songs.put(music.prefix,
                        current = new Song(audio.id(), revision, MediaServer.get(level.getServer()).prepare(audio.id())));
                // Only a future that finished normally yields a profile. Until then profile stays
                // null and FloorMusic.color returns dark colour channels with only the fog level
                // set.
                if (current.future.isDone() && !current.future.isCompletedExceptionally()) { profile = current.future.join().profile(); at = Math.clamp(audio.elapsed(), -1, Integer.MAX_VALUE); }
            }
            else songs.remove(music.prefix);
        }
        ArrayList<Integer> result = new ArrayList<>(source);
        for (Cell cell : cells.get(network)) { Group group = cell.group;
            int[] color = group.pattern.equals("music")
                    ? FloorMusic.color(profile, at, cell.index % group.width, cell.index / group.width, group.width, group.depth, group.speed, group.brightness, group.strobe, group.fog)
                    : FloorPatterns.color(group.pattern, cell.index % group.width, cell.index / group.width, group.width, group.depth, quantized - group.start, group.speed, group.brightness, group.strobe, group.fog);
            // Addresses are 1-based, and source must reach every cell's last channel or set throws
            // IndexOutOfBoundsException.
            for (int offset = 0; offset < cell.slot.footprint(); offset++) result.set(cell.slot.address() - 1 + offset, color[offset]); }
        // The cached output is an unmodifiable copy.
        List<Integer> output = List.copyOf(result); frames.put(network, new Frame(quantized, source, output)); return output;
    }
}
