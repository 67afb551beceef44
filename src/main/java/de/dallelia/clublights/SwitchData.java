/*
 * Stores, for the whole server, three things: which effect switch blocks are bound to which DMX
 * network, which strobe and fog states are forced on each network, and which networks are blacked
 * out. It also applies those overrides to DMX output. Switch positions are keyed by dimension id
 * plus the packed block position. The data always lives in the overworld's storage, so every
 * dimension shares one instance. The toggle methods edit the maps, drop the network's cached frame
 * and mark the data dirty; sample and fixture read the maps to rewrite channel values, and
 * refreshIndicators copies the resulting states into loaded switch blocks.
 */
package de.dallelia.clublights;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SwitchData extends SavedData {
    /** Erzwungener Zustand je Effekt: -1 = nicht erzwungen, 0 = aus, 1 = an. */
    public record Effects(int strobe, int fog) {
        /**
         * Both fields are limited to -1..1, so a saved value outside that range fails to decode.
         */
        static final Codec<Effects> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(-1, 1).fieldOf("strobe").forGetter(Effects::strobe),
                Codec.intRange(-1, 1).fieldOf("fog").forGetter(Effects::fog)
        ).apply(i, Effects::new));
    }

    /**
     * The last sample result of a network, reused while both the lighting tick and the input list
     * still match.
     */
    private record Frame(long tick, List<Integer> source, List<Integer> output) {}

    /**
     * Kept only in memory and left out of the codec, so it starts empty after loading; every
     * change to a network's effects or blackout removes that network's entry so stale output is
     * not served.
     */
    private final Map<String, Frame> frames = new HashMap<>();

    private final Map<String, String> bindings;
    private final Map<String, Effects> effects;
    /**
     * Only true values are stored, because switching blackout off removes the entry and
     * blackout(net) then falls back to false.
     */
    private final Map<String, Boolean> blackouts;

    /**
     * Each field is optional, so data saved without it decodes to an empty map.
     */
    public static final Codec<SwitchData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("bindings", Map.of()).forGetter(s -> s.bindings),
            Codec.unboundedMap(Codec.STRING, Effects.CODEC).optionalFieldOf("effects", Map.of()).forGetter(s -> s.effects),
            Codec.unboundedMap(Codec.STRING, Codec.BOOL).optionalFieldOf("blackouts", Map.of()).forGetter(s -> s.blackouts)
    ).apply(i, SwitchData::new));

    public static final SavedDataType<SwitchData> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath("clublights", "effect_switches"), SwitchData::new, CODEC);

    public SwitchData() { this(Map.of(), Map.of(), Map.of()); }

    /**
     * Copies into HashMaps because the no-arg constructor and the codec defaults pass immutable
     * Map.of() instances, on which the later put and remove calls would throw.
     */
    private SwitchData(Map<String, String> bindings, Map<String, Effects> effects, Map<String, Boolean> blackouts) {
        this.blackouts = new HashMap<>(blackouts);
        this.bindings = new HashMap<>(bindings);
        this.effects = new HashMap<>(effects);
    }

    public static SwitchData get(ServerLevel l) {
        // Uses the overworld's storage whatever level is passed, so callers in any dimension see
        // the same data.
        return l.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Example: a switch at 0,0,0 in minecraft:overworld yields "minecraft:overworld:0";
     * refreshIndicators strips the dimension prefix and parses the number back.
     */
    private static String key(ServerLevel l, BlockPos p) { return l.dimension().identifier() + ":" + p.asLong(); }

    /**
     * An unbound switch yields "" rather than null.
     */
    public String network(ServerLevel l, BlockPos p) { return bindings.getOrDefault(key(l, p), ""); }
    public void bind(ServerLevel l, BlockPos p, String net) {
        // Only networks known to LightingData can be bound; otherwise it throws before anything
        // changes.
        if (LightingData.get(l).get(net) == null) throw new IllegalArgumentException("DMX-Netzwerk existiert nicht.");
        bindings.put(key(l, p), net);
        setDirty();
    }
    /**
     * Marks dirty only if a binding actually existed.
     */
    public void forget(ServerLevel l, BlockPos p) { if (bindings.remove(key(l, p)) != null) setDirty(); }

    /** Aktualisiert die Anzeigen aller geladenen Schalter, die an das Netz gebunden sind. */
    public void refreshIndicators(ServerLevel origin, String net) {
        var override = effects(net);
        var automatic = SoundToLight.get(origin).settings(net);
        // Walks every level and keeps bindings whose key starts with that level's dimension
        // prefix; a key whose remainder is not a number is skipped.
        for (ServerLevel level : origin.getServer().getAllLevels()) {
            var prefix = level.dimension().identifier() + ":";
            for (var e : bindings.entrySet()) {
                if (!e.getValue().equals(net) || !e.getKey().startsWith(prefix)) continue;
                BlockPos pos;
                try { pos = BlockPos.of(Long.parseLong(e.getKey().substring(prefix.length()))); }
                catch (NumberFormatException ignored) { continue; }
                // Switches in unloaded chunks keep their old display until a later refresh.
                if (!level.hasChunkAt(pos)) continue;
                BlockState old = level.getBlockState(pos);
                if (!(old.getBlock() instanceof EffectSwitch) || old.is(ClubLights.STAGE_PANEL.get())) continue;
                boolean fog = old.is(ClubLights.FOG_SWITCH.get());
                int forced = override == null ? -1 : fog ? override.fog : override.strobe;
                // Blackout switches show the blackout flag. Other switches show the forced state
                // when one is set, else they are on if the floor network has the effect enabled or
                // sound-to-light enables it. Example: override Effects(-1, 1) turns a fog switch
                // on whatever the floor says, while a strobe switch still follows floor and
                // automatic state.
                boolean on = old.is(ClubLights.BLACKOUT_SWITCH.get()) ? blackout(net)
                        : forced >= 0 ? forced == 1
                        : FloorData.get(origin).effectEnabled(Infrastructure.originalFloorNetwork(origin, net), fog)
                        || automatic != null && (fog ? automatic.fog() : automatic.strobe());
                // Effect panels carry three properties: ON with the value computed above, plus
                // their own fog state and the blackout flag.
                if (old.is(ClubLights.EFFECT_PANEL.get())) {
                    int fogOverride = override == null ? -1 : override.fog;
                    boolean fogOn = fogOverride < 0
                            ? FloorData.get(origin).effectEnabled(Infrastructure.originalFloorNetwork(origin, net), true)
                            || automatic != null && automatic.fog()
                            : fogOverride == 1;
                    var updated = old.setValue(EffectSwitch.ON, on)
                            .setValue(EffectSwitch.FOG, fogOn)
                            .setValue(EffectSwitch.BLACKOUT, blackout(net));
                    // Writes only on change to avoid needless block updates.
                    if (!updated.equals(old)) level.setBlock(pos, updated, Block.UPDATE_ALL);
                    continue;
                }
                if (old.getValue(EffectSwitch.ON) != on)
                    level.setBlock(pos, old.setValue(EffectSwitch.ON, on), Block.UPDATE_ALL);
            }
        }
    }

    public Effects effects(String net) { return effects.get(net); }

    public boolean active(String net) { return effects.containsKey(net) || blackout(net); }

    /** Entfernt erzwungene Effekte und Blackout eines Netzes. */
    public void suspend(String net) {
        boolean changed = effects.remove(net) != null;
        changed |= blackouts.remove(net) != null;
        // The cache and the dirty flag are touched only when something was actually removed.
        if (changed) {
            frames.remove(net);
            setDirty();
        }
    }

    public boolean blackout(String net) { return blackouts.getOrDefault(net, false); }

    public boolean toggleBlackout(String net) {
        boolean on = !blackout(net);
        if (on) blackouts.put(net, true); else blackouts.remove(net);
        // Drops the cached frame so the next sample reflects the new blackout state.
        frames.remove(net);
        setDirty();
        return on;
    }

    /**
     * Strobe und Nebel sind unabhängig: jeder Effekt wird für sich umgeschaltet.
     * Ohne erzwungenen Zustand gilt das Gegenteil des automatischen Zustands.
     */
    public boolean toggle(String net, boolean fog, boolean automatic) {
        var effect = effects.getOrDefault(net, new Effects(-1, -1));
        int forced = fog ? effect.fog : effect.strobe;
        // Example: with no entry and automatic=true, forced is -1 and started is false, storing 0;
        // the next toggle sees 0 and stores 1.
        boolean started = forced >= 0 ? forced != 1 : !automatic;
        // Only the toggled effect is rewritten; the other keeps its value, including -1. Within
        // this class, a forced state then only flips between 0 and 1 until suspend removes it.
        effects.put(net, new Effects(fog ? effect.strobe : started ? 1 : 0, fog ? (started ? 1 : 0) : effect.fog));
        frames.remove(net);
        setDirty();
        return started;
    }

    /** Schaltet den Effekt am Anker um und übernimmt den neuen Zustand für alle Netze der Gruppe. */
    public boolean toggleGroup(String anchor, List<String> nets, boolean fog, boolean automatic) {
        // The other networks take the anchor's result instead of toggling on their own, so a group
        // with mixed states ends up uniform.
        boolean started = toggle(anchor, fog, automatic);
        for (String net : nets) {
            if (net.equals(anchor)) continue;
            var effect = effects.getOrDefault(net, new Effects(-1, -1));
            effects.put(net, new Effects(fog ? effect.strobe : started ? 1 : 0, fog ? (started ? 1 : 0) : effect.fog));
            frames.remove(net);
        }
        setDirty();
        return started;
    }

    public boolean blackoutGroup(String anchor, List<String> nets) {
        boolean blackout = toggleBlackout(anchor);
        for (String net : nets) {
            // If nets contains the anchor, the anchor is rewritten with the value it already has.
            if (blackout) blackouts.put(net, true); else blackouts.remove(net);
            frames.remove(net);
        }
        setDirty();
        return blackout;
    }

/**
 * Wendet erzwungene Effekte und Blackout auf die DMX-Werte des Netzes an;
 * das Ergebnis wird je Takt und Eingabe zwischengespeichert.
 */
public List<Integer> sample(ServerLevel l, String net, long lightingTick, List<Integer> dmx) {
    Effects effect = effects.get(net);
    // With no override the input is returned as is and nothing is cached.
    if (effect == null && !blackout(net)) return dmx;

    var frame = frames.get(net);
    // A cache hit needs the same tick and an element-wise equal input list.
    if (frame != null && frame.tick == lightingTick && frame.source.equals(dmx)) return frame.output;

    String labels = LightingData.get(l).fixtureList(net, lightingTick);
    // With no fixtures the input is returned unchanged and uncached.
    if (labels.isEmpty()) return dmx;
    // Each comma-separated label resolves to the first fixture of its selection.
    var fixtures = Arrays.stream(labels.split(","))
            .map(label -> Programmer.selection(label).getFirst()).toList();
    var output = effect == null ? dmx : apply(dmx, fixtures, effect);
    // Blackout runs after the effects, so it zeroes dimmers that a forced strobe has just set to
    // 255.
    if (blackout(net)) output = applyBlackout(output, fixtures);
    frames.put(net, new Frame(lightingTick, dmx, output));
    return output;
}

    /**
     * Works on a copy, so common is left untouched. common needs at least 28 entries for bars and
     * 10 for other strobed fixtures, or indexing throws.
     */
    public int[] fixture(String net, Programmer.Fixture fixture, int[] common) {
        var channels = common.clone();
        var effect = effects(net);
        if (effect != null) {
            if (fixture.fog() && effect.fog >= 0) channels[0] = effect.fog == 1 ? 255 : 0;
            if (fixture.groundFog() && effect.fog >= 0) channels[5] = effect.fog == 1 ? 255 : 0;
            if (!fixture.effect() && !fixture.fog() && effect.strobe >= 0) {
                // The strobe channel is 1 for bars, 4 for floor fixtures and 9 otherwise; effect
                // and fog fixtures are never strobed.
                channels[fixture.bar() ? 1 : fixture.floor() ? 4 : 9] = effect.strobe == 1 ? 255 : 0;
                if (effect.strobe == 1) {
                    channels[0] = 255;
                    if (fixture.bar()) {
                        boolean black = true;
                        // A bar whose channels 4 to 27 are all zero is lit fully so the strobe is
                        // visible.
                        for (int i = 4; i < 28; i++) black &= channels[i] == 0;
                        if (black) Arrays.fill(channels, 4, 28, 255);
                    } else if (channels[1] == 0 && channels[2] == 0 && channels[3] == 0) {
                        channels[1] = channels[2] = channels[3] = 255;
                    }
                    // A laser with no range set gets 128.
                    if (fixture.laser() && channels[8] == 0) channels[8] = 128;
                }
            }
        }
        // Applied last, so blackout overrides any forced fog or strobe dimmer.
        if (blackout(net)) {
            channels[0] = 0;
            if (fixture.groundFog()) channels[5] = 0;
        }
        return channels;
    }

    public static List<Integer> applyBlackout(List<Integer> base, List<Programmer.Fixture> fixtures) {
        var out = new ArrayList<Integer>(base);
        for (var fixture : fixtures) {
            // Addresses are 1-based: address 17 zeroes index 16, and a ground fog fixture also has
            // index 21 zeroed.
            out.set(fixture.address() - 1, 0);
            if (fixture.groundFog()) out.set(fixture.address() + 4, 0);
        }
        // Returns an immutable copy.
        return List.copyOf(out);
    }

/** Strobe setzt Dimmer und Strobe-Kanal und hellt dunkle Fixtures auf; Nebel schaltet ein/aus; dunkle Laser bekommen eine Reichweite. */
public static List<Integer> apply(List<Integer> base, List<Programmer.Fixture> fixtures, Effects effect) {
    var out = new ArrayList<Integer>(base);
    for (var fixture : fixtures) {
        // o is the fixture's first channel; its other channels are offsets from it.
        int o = fixture.address() - 1;
        // Handled before the type branches, so their continue statements never skip ground fog.
        if (fixture.groundFog() && effect.fog >= 0) out.set(o + 5, effect.fog == 1 ? 255 : 0);
        if (fixture.bar()) {
            if (effect.strobe < 0) continue;
            out.set(o + 1, effect.strobe == 1 ? 255 : 0);
            if (effect.strobe == 1) {
                out.set(o, 255);
                boolean black = true;
                for (int i = 4; i < 28; i++) black &= out.get(o + i) == 0;
                if (black) for (int i = 4; i < 28; i++) out.set(o + i, 255);
            }
        } else if (fixture.effect()) {
            // Effect fixtures get only the ground fog handling above.
            continue;
        } else if (fixture.fog()) {
            if (effect.fog >= 0) out.set(o, effect.fog == 1 ? 255 : 0);
        } else {
            if (effect.strobe < 0) continue;
            out.set(o + (fixture.floor() ? 4 : 9), effect.strobe == 1 ? 255 : 0);
            if (effect.strobe == 1) {
                out.set(o, 255);
                if (out.get(o + 1) == 0 && out.get(o + 2) == 0 && out.get(o + 3) == 0) {
                    out.set(o + 1, 255); out.set(o + 2, 255); out.set(o + 3, 255);
                }
                if (fixture.laser() && out.get(o + 8) == 0)
                    Programmer.applyInPlace(out, List.of(fixture), "laser_range", 64D);
            }
        }
    }
    return List.copyOf(out);
}
}
