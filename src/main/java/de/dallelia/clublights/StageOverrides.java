/*
 * Persists CO2 and fire switch states, keyed by network name plus a ":fire" or ":co2" suffix. The
 * states are stored only in the overworld's data, so every dimension shares one map. `toggle`
 * writes group states and `apply` lets a stored state override an effect's intensity.
 */
package de.dallelia.clublights;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class StageOverrides extends SavedData {

    /**
     * The data is stored as a string-to-boolean map. Decoding goes through the private
     * constructor, which copies the map into a mutable `HashMap`.
     */
    public static final Codec<StageOverrides> CODEC = Codec.unboundedMap(Codec.STRING, Codec.BOOL).xmap(StageOverrides::new, data -> data.states);
    public static final SavedDataType<StageOverrides> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath("clublights", "stage_switches"), StageOverrides::new, CODEC);

    private final Map<String, Boolean> states;

    public StageOverrides() {
        this(Map.of());
    }

    private StageOverrides(Map<String, Boolean> states) {
        this.states = new HashMap<>(states);
    }

    public static StageOverrides get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean on(String network, boolean fire) {
        // A network that was never switched counts as off.
        return states.getOrDefault(network + (fire ? ":fire" : ":co2"), false);
    }

    public boolean toggle(List<String> networks, boolean fire) {
        // The new state is the inverse of the first network's state, and it is written to every
        // network so the group ends up uniform. The list must not be empty, or `getFirst` throws.
        boolean enabled = !on(networks.getFirst(), fire);
        for (String network : networks) states.put(network + (fire ? ":fire" : ":co2"), enabled);
        setDirty();
        return enabled;
    }

    // A stored switch state replaces the intensity channel of the effect
    public void apply(String network, StageEffectEntity effect, int[] values) {
        String key = network + (effect.fire() ? ":fire" : ":co2");
        // Networks without a stored key keep their channel value. Stored on means 255 and stored
        // off means 0.
        if (states.containsKey(key)) values[0] = states.get(key) ? 255 : 0;
    }
}
