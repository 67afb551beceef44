/*
 * Holds the client's effect settings as public static fields, loaded from
 * clublights-effects.properties in the config folder when the class initialises and written back
 * by save. Renderers ask beam and particle whether one more effect fits the budget. beam counts
 * acceptances per frame, and frame resets that count. particle compares against a weak map of live
 * particles kept by track and remove, and shutter gates strobe flashes by tick.
 */
package de.dallelia.clublights.client;

import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/** Client-local visual budgets. */
public final class EffectsConfig {
    public static int quality = 2, distance = 80, particleLimit = 3000, beamLimit = 256, maxStrobe = 5;
    public static boolean strobe = true, shaderFallback = false;
    private static long frame;
    private static int beams;
    private static final Map<Object, Integer> particles = new WeakHashMap<>();
    private static Path file() { return FMLPaths.CONFIGDIR.get().resolve("clublights-effects.properties"); }
    static { load(); }

    public static void load() {
        try {
            Properties p = new Properties();
            if (Files.exists(file())) try (InputStream in = Files.newInputStream(file())) { p.load(in); }
            // A missing file leaves p empty, so every default applies, and each number is clamped
            // to its range. A value that fails to parse stops loading there, leaving that field
            // and all later ones unchanged.
            quality = Math.clamp(Integer.parseInt(p.getProperty("quality", "2")), 0, 2);
            distance = Math.clamp(Integer.parseInt(p.getProperty("distance", "80")), 24, 160);
            particleLimit = Math.clamp(Integer.parseInt(p.getProperty("particles", "3000")), 0, 10000);
            beamLimit = Math.clamp(Integer.parseInt(p.getProperty("beams", "256")), 0, 2048);
            maxStrobe = Math.clamp(Integer.parseInt(p.getProperty("strobeHz", "5")), 1, 5);
            strobe = Boolean.parseBoolean(p.getProperty("strobe", "true"));
            shaderFallback = Boolean.parseBoolean(p.getProperty("shaderFallback", "false"));
        } catch (Exception ignored) {}
    }
    public static void save() {
        try {
            Properties p = new Properties();
            p.setProperty("quality", quality + ""); p.setProperty("distance", distance + ""); p.setProperty("particles", particleLimit + "");
            p.setProperty("beams", beamLimit + ""); p.setProperty("strobeHz", maxStrobe + ""); p.setProperty("strobe", strobe + ""); p.setProperty("shaderFallback", shaderFallback + "");
            Files.createDirectories(file().getParent());
            try (OutputStream out = Files.newOutputStream(file())) { p.store(out, "ClubLights local effects"); }
        } catch (Exception e) {
            LogUtils.getLogger().warn("ClubLights: could not save effects settings to {}", file(), e);
        }
    }
    public static void frame(RenderFrameEvent.Pre event) { beams = 0; }
    public static boolean beam(Vec3 center, Vec3 camera, double reach) {
        // Distance is compared squared, so 80 gives 6400. Only accepted beams count toward
        // beamLimit, and the culling cube is 2*reach on each side.
        if (center.distanceToSqr(camera) > (double) distance * distance || beams >= beamLimit) return false;
        AABB bounds = AABB.ofSize(center, reach * 2, reach * 2, reach * 2);
        if (!Minecraft.getInstance().gameRenderer.mainCamera().getCullFrustum().isVisible(bounds)) return false;
        beams++; return true;
    }
    public static boolean particle(double x, double y, double z) {
        Minecraft m = Minecraft.getInstance();
        // Entries drop out when remove is called or the particle object is garbage-collected,
        // because the map holds weak keys. A limit of 0 refuses every particle.
        return particleLimit > 0 && particles.size() < particleLimit && m.player != null && m.player.distanceToSqr(x, y, z) <= (double) distance * distance;
    }
    public static void track(Object particle) { particles.put(particle, 1); }
    public static void remove(Object particle) { particles.remove(particle); }
    public static boolean shutter(int value, double tick) {
        if (value == 0 || !strobe) return true;
        // Value 255 gives 20/4 = 5 Hz and value 1 about 0.5 Hz, capped at maxStrobe. The period is
        // in ticks at 20 per second, so 5 Hz is a 4-tick cycle that returns true for the first 2
        // ticks.
        double hz = Math.min(maxStrobe, 20.0 / (40 - 36 * value / 255.0));
        double period = 20.0 / hz;
        return tick % period < period * .5;
    }
    public static int layers() { return new int[]{6, 12, 24}[quality]; }
}
