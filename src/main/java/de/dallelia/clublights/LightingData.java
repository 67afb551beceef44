/*
 * Keeps named universes in world saved data. Each universe holds 512 channel values, a demo start
 * tick (-1 when none) and up to 32 named scenes. Every mutator swaps in a new immutable `Universe`
 * and calls `setDirty`. Revision counters live only in memory: callers read `revision`, stage
 * changes on `copyForEdit`, verify with `checkRevision`, then `commitEdit`, which bumps the
 * counter. Separately, fixtures that report in each tick are tracked, and the comma-joined token
 * list for each network is cached for the current tick.
 */
package de.dallelia.clublights;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Persists independent 512-channel universes across server restarts. */
public final class LightingData extends SavedData {
    /**
     * The codec demands exactly `Dmx.SIZE` values, each 0..255. A missing demo start reads as -1,
     * and missing scenes read as empty.
     */
    public record Universe(List<Integer> channels, long demoStart, Map<String, Scene> scenes) {
        public static final Codec<Universe> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(0, 255).listOf(Dmx.SIZE, Dmx.SIZE)
                        .fieldOf("channels").forGetter(Universe::channels),
                Codec.LONG.optionalFieldOf("demo_start", -1L).forGetter(Universe::demoStart),
                Codec.unboundedMap(Codec.STRING, Scene.CODEC)
                        .optionalFieldOf("scenes", Map.of()).forGetter(Universe::scenes))
                .apply(instance, Universe::new));

        public Universe {
            if (channels.size() != Dmx.SIZE) {
                throw new IllegalArgumentException("512 channels required");
            }
            // The copies make the record immutable, so universes can be shared between the live
            // data and an edit copy.
            channels = List.copyOf(channels);
            scenes = Map.copyOf(scenes);
        }

        public static Universe empty() {
            return new Universe(Collections.nCopies(Dmx.SIZE, 0), -1L, Map.of());
        }
    }

    public record Scene(List<Integer> channels, boolean moving) {
        public static final Codec<Scene> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(0, 255).listOf(Dmx.SIZE, Dmx.SIZE)
                        .fieldOf("channels").forGetter(Scene::channels),
                Codec.BOOL.optionalFieldOf("moving", false).forGetter(Scene::moving))
                .apply(instance, Scene::new));

        public Scene {
            channels = List.copyOf(channels);
        }
    }

    private final Map<String, Universe> networks;
    /**
     * Not part of the codec, so every revision starts again at 0 after loading. Unknown names also
     * read 0.
     */
    private final Map<String, Long> revisions = new HashMap<>();

    public long revision(String name) {
        return revisions.getOrDefault(name, 0L);
    }

    public void checkRevision(String name, long expected) {
        if (revision(name) != expected) {
            throw new IllegalArgumentException("Pult wurde bereits geaendert. Werte neu laden und erneut anwenden.");
        }
    }

    public void changed(String name) {
        revisions.put(name, revision(name) + 1L);
    }

    /**
     * Copies only the map. This is enough because the universes are immutable and every edit
     * replaces a map entry.
     */
    public LightingData copyForEdit() {
        return new LightingData(networks);
    }

    /**
     * Takes only the named universe from the staged copy. `require` throws if the staged copy
     * lacks it. Call `checkRevision` first to reject edits based on stale values.
     */
    public void commitEdit(LightingData staged, String name) {
        networks.put(name, staged.require(name));
        changed(name);
        setDirty();
    }

    private record LoadedFixture(String network, String token, long time) {}

    private final Map<String, LoadedFixture> loaded = new HashMap<>();
    private final Map<String, String> fixtureFrames = new HashMap<>();
    private long fixtureTick = Long.MIN_VALUE;

    /**
     * A new owner, or a change of network or token, invalidates the cached lists of both the new
     * and the old network. A repeat registration only refreshes the time.
     */
    public void registerFixture(String owner, String network, String token, long time) {
        LoadedFixture old = loaded.put(owner, new LoadedFixture(network, token, time));
        if (old == null || !old.network.equals(network) || !old.token.equals(token)) {
            fixtureFrames.remove(network);
            if (old != null) {
                fixtureFrames.remove(old.network);
            }
        }
    }

    public String fixtureList(String network, long time) {
        // The first call in a new tick drops fixtures not seen for more than 20 ticks and empties
        // the cache. After that, each network's list is built at most once per tick. `fixtureTick`
        // starts at `Long.MIN_VALUE`, so the first call always prunes.
        if (fixtureTick != time) {
            loaded.entrySet().removeIf(entry -> time - entry.getValue().time() > 20);
            fixtureFrames.clear();
            fixtureTick = time;
        }

        // Duplicate tokens from several owners collapse into one. Tokens sort by the integer after
        // their first character, so "f2" comes before "f10". Any other token form makes `parseInt`
        // throw.
        return fixtureFrames.computeIfAbsent(network, key -> String.join(",", loaded.values().stream()
                .filter(fixture -> fixture.network().equals(key))
                .map(LoadedFixture::token)
                .distinct()
                .sorted(Comparator.comparingInt(token -> Integer.parseInt(token.substring(1))))
                .toList()));
    }

    public LightingData() {
        this(new HashMap<>());
    }

    private LightingData(Map<String, Universe> networks) {
        // Copies into a mutable `HashMap`, because the map decoded by the codec may not allow
        // `put`.
        this.networks = new HashMap<>(networks);
    }

    public static final Codec<LightingData> CODEC = Codec.unboundedMap(Codec.STRING, Universe.CODEC)
            .xmap(LightingData::new, data -> data.networks);

    public static final SavedDataType<LightingData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("clublights", "networks"),
            LightingData::new,
            CODEC);

    /** Stored with the overworld, so every level shares the same universes. */
    public static LightingData get(ServerLevel level) {
        // Creates empty data through `TYPE` when none is saved yet.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public Set<String> names() {
        // A read-only live view that reflects later creations.
        return Collections.unmodifiableSet(networks.keySet());
    }

    public Universe get(String name) {
        return networks.get(name);
    }

    public void create(String name) {
        if (!name.matches("[a-z0-9_-]{1,24}")) {
            throw new IllegalArgumentException("Netzwerkname: 1..24 Zeichen, a-z, 0-9, _ oder -.");
        }

        if (networks.containsKey(name)) {
            throw new IllegalArgumentException("Netzwerk existiert bereits.");
        }
        // Applies at most 32768 universes.
        if (networks.size() >= 32768) {
            throw new IllegalArgumentException("Maximal 32768 aktive Universen.");
        }

        networks.put(name, Universe.empty());
        setDirty();
    }

    public void copyUniverse(String duplicate, String source) {
        // Creating first applies the name checks and the duplicate check. If the source does not
        // exist, the duplicate stays empty.
        create(duplicate);
        Universe old = get(source);
        if (old != null) {
            networks.put(duplicate, new Universe(
                    old.channels(), old.demoStart(), old.scenes()));
            setDirty();
        }
    }

    private Universe require(String name) {
        Universe universe = get(name);
        if (universe == null) {
            throw new IllegalArgumentException("Netzwerk existiert nicht: " + name);
        }
        return universe;
    }

    /**
     * Replacing the whole frame stops any demo but keeps the scenes. A list of the wrong size
     * throws in the `Universe` constructor.
     */
    public void frame(String name, List<Integer> channels) {
        Universe universe = require(name);
        networks.put(name, new Universe(channels, -1L, universe.scenes()));
        setDirty();
    }

    public void channel(String name, int channel, int value) {
        Dmx.validateValue(channel, value);
        Universe universe = require(name);
        ArrayList<Integer> values = new ArrayList<>(universe.channels());
        // Channels are numbered from 1, so channel 1 is index 0.
        values.set(channel - 1, value);
        networks.put(name, new Universe(values, universe.demoStart(), universe.scenes()));
        setDirty();
    }

    public void fixture(String name, int startChannel, int[] values) {
        Dmx.validateAddress(startChannel);
        if (values.length != Dmx.FOOTPRINT) {
            throw new IllegalArgumentException("10 Werte erforderlich.");
        }
        for (int value : values) {
            Dmx.validateValue(1, value);
        }

        Universe universe = require(name);
        ArrayList<Integer> channels = new ArrayList<>(universe.channels());
        for (int offset = 0; offset < values.length; offset++) {
            // Writes `values` into consecutive channels starting at `startChannel`.
            channels.set(startChannel - 1 + offset, values[offset]);
        }

        networks.put(name, new Universe(channels, universe.demoStart(), universe.scenes()));
        setDirty();
    }

    public void demo(String name, long startTick) {
        Universe universe = require(name);
        networks.put(name, new Universe(universe.channels(), startTick, universe.scenes()));
        setDirty();
    }

    public void blackout(String name) {
        Universe universe = require(name);
        networks.put(name, new Universe(
                Collections.nCopies(Dmx.SIZE, 0), -1L, universe.scenes()));
        setDirty();
    }

    public void saveScene(String universeName, String sceneName) {
        Universe universe = require(universeName);
        // A scene counts as moving when a demo is running, that is, when its start is 0 or more.
        saveSceneFrame(universeName, sceneName, universe.channels(), universe.demoStart() >= 0L);
    }

    public void saveSceneFrame(String universeName, String sceneName, List<Integer> channels,
            boolean moving) {
        if (!sceneName.matches("[a-z0-9_-]{1,24}")) {
            throw new IllegalArgumentException("Szenenname: a-z, 0-9, _ oder -, maximal 24 Zeichen.");
        }

        Universe universe = require(universeName);
        // Scenes are never overwritten: a scene must be deleted before its name can be reused.
        if (universe.scenes().containsKey(sceneName)) {
            throw new IllegalArgumentException("Szene existiert bereits. Erst loeschen oder einen neuen Namen verwenden.");
        }
        if (universe.scenes().size() >= 32) {
            throw new IllegalArgumentException("Maximal 32 Szenen pro Netzwerk.");
        }
        Map<String, Scene> scenes = new HashMap<>(universe.scenes());
        scenes.put(sceneName, new Scene(channels, moving));
        networks.put(universeName, new Universe(universe.channels(), universe.demoStart(), scenes));
        setDirty();
    }

    public void recallScene(String universeName, String sceneName, long startTick) {
        Universe universe = require(universeName);
        Scene scene = universe.scenes().get(sceneName);
        if (scene == null) {
            throw new IllegalArgumentException("Szene existiert nicht.");
        }
        // Recalling a moving scene restarts its demo at `startTick`. A static scene clears the
        // demo.
        networks.put(universeName, new Universe(scene.channels(),
                scene.moving() ? startTick : -1L, universe.scenes()));
        setDirty();
    }

    public void deleteScene(String universeName, String sceneName) {
        Universe universe = require(universeName);
        Map<String, Scene> scenes = new HashMap<>(universe.scenes());
        if (scenes.remove(sceneName) == null) {
            throw new IllegalArgumentException("Szene existiert nicht.");
        }
        networks.put(universeName, new Universe(universe.channels(), universe.demoStart(), scenes));
        setDirty();
    }
}
