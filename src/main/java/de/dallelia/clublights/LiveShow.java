/*
 * Holds each network's live speed and intensity in memory, per server. The map keys servers
 * weakly, so a server's entries can be dropped once nothing else refers to it. A network that was
 * never set reads speed 100, intensity 1.0 and show time equal to real time.
 */
package de.dallelia.clublights;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

/** Per-network live speed and intensity; the speed remaps real time to show time. */
public final class LiveShow {
    private record State(long real, double virtual, int speed, int intensity) {}

    private static final Map<MinecraftServer, Map<String, State>> STATES =
            new WeakHashMap<>();

    public static void set(MinecraftServer server, String network, long real, int speed,
            int intensity) {
        if (speed < 10 || speed > 200 || intensity < 0 || intensity > 100) {
            throw new IllegalArgumentException("Speed 10..200%, intensity 0..100%.");
        }
        Map<String, State> map = STATES.computeIfAbsent(server, ignored -> new HashMap<>());
        State old = map.get(network);
        // Carries the show time forward at the old speed so that it never jumps. For example, set
        // at real 100 with speed 100, then set speed 50 at real 200: the show time is 200. At real
        // 300, `time` then returns 200 + 100 × 0.5 = 250.
        double virtual = old == null ? real : old.virtual() + (real - old.real()) * old.speed() / 100.0;
        map.put(network, new State(real, virtual, speed, intensity));
    }

    public static long time(MinecraftServer server, String network, long real) {
        Map<String, State> map = STATES.get(server);
        State state = map == null ? null : map.get(network);
        return state == null ? real : (long) (state.virtual() + (real - state.real()) * state.speed() / 100.0);
    }

    public static int speed(MinecraftServer server, String network) {
        Map<String, State> map = STATES.get(server);
        State state = map == null ? null : map.get(network);
        return state == null ? 100 : state.speed();
    }

    public static double intensity(MinecraftServer server, String network) {
        Map<String, State> map = STATES.get(server);
        State state = map == null ? null : map.get(network);
        return state == null ? 1.0 : state.intensity() / 100.0;
    }
}
