/*
 * Computes DMX address slots and per-tile light output for a floor of elements. pack gives each
 * element, written as the digit 5 or 6, a universe and a start address. color maps a tile position
 * and a time to six channel values: a pattern formula gives a hue, which becomes RGB next to a
 * brightness that the pattern can scale.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.List;

/** Bodenmuster und DMX-Adressvergabe fuer Bodenelemente vom Typ 5 oder 6. */
public final class FloorPatterns {
    /**
     * These are the only pattern names color accepts. "music" and "wave" have no case of their
     * own, so they take the default formula, which is the same as "manual".
     */
    public static final List<String> NAMES = List.of(
            "manual", "music", "wave", "rings", "checker", "stripes", "sparkle", "rainbow",
            "diagonal", "spiral", "counterrings", "tiles", "cross", "radar", "diamonds", "interference");
    /**
     * Universe and first channel are both 1-based; footprint is the number of channels the element
     * takes, 5 or 6.
     */
    public record Slot(int universe, int address, int footprint) {}

    /** Vergibt fortlaufende Adressen; passt ein Element nicht mehr in 512 Kanaele, beginnt ein neues Universum. */
    public static List<Slot> pack(String types) {
        // Example: "566" yields (1,1,5), (1,6,6), (1,12,6). An empty string yields an empty list,
        // and any other character throws.
        var out = new ArrayList<Slot>(); int u = 1, a = 1;
        for (char ch : types.toCharArray()) {
            if (ch != '5' && ch != '6') throw new IllegalArgumentException("Ungueltiger Bodentyp.");
            int size = ch - '0';
            // The element's last channel would be a + size - 1. If that passes Dmx.SIZE, the
            // element starts at address 1 of the next universe, so no element ever spans two
            // universes.
            if (a + size - 1 > Dmx.SIZE) { u++; a = 1; }
            out.add(new Slot(u, a, size)); a += size;
        }
        return List.copyOf(out);
    }

    /** Liefert Helligkeit, R/G/B, Stroboskop und Nebel fuer eine Kachel. */
    public static int[] color(String pattern, int x, int z, int width, int depth, double ticks, int speed,
                              int brightness, int strobe, int fog) {
        if (!NAMES.contains(pattern) || speed < 1 || speed > 100 || brightness < 0 || brightness > 100
                || strobe < 0 || strobe > 255 || fog < 0 || fog > 100)
            throw new IllegalArgumentException("Bodeneffekt pruefen.");
        // cx and cz are offsets from the floor centre; with width 8, x 0 gives cx -3.5. angle is
        // the polar angle in turns, from -0.5 to 0.5.
        double cx = x - (width - 1) / 2.0, cz = z - (depth - 1) / 2.0, angle = Math.atan2(cz, cx) / (Math.PI * 2);
        // phase grows per tick by 0.003 plus 0.00035 per speed step, so speed 100 gives 0.038 per
        // tick. radius equals hypot(cx, cz).
        double phase = ticks * (0.003 + speed * 0.00035), radius = Math.hypot(x - (width - 1) / 2.0, z - (depth - 1) / 2.0);
        double raw = switch (pattern) {
            case "manual" -> x * 0.055 + z * 0.04 - phase;
            case "stripes" -> x * 0.09 - phase;
            case "rings" -> radius * 0.08 - phase;
            case "diagonal" -> (x - z) * 0.075 - phase;
            // Integer division groups tiles into 3x3 blocks that alternate a half-turn hue offset.
            // The hue jumps by 0.13 once per whole phase unit instead of sliding.
            case "checker" -> ((x / 3 + z / 3) % 2) * 0.5 + Math.floor(phase) * 0.13;
            case "sparkle" -> {
                long step = (long) Math.floor(phase * 3);
                // Hashes tile and time step into a pseudo-random hue from 0 to 0.999 that changes
                // three times per phase unit; floorMod keeps it non-negative.
                yield Math.floorMod(x * 73856093L ^ z * 19349663L ^ step * 83492791L, 1000) / 1000.0;
            }
            case "rainbow" -> ((double) x / Math.max(1, width) + (double) z / Math.max(1, depth)) * 0.5 + phase;
            case "spiral" -> angle * 3 + radius * 0.06 - phase;
            case "counterrings" -> 0.25 * Math.sin(Math.hypot(cx + width * 0.2, cz) * 0.7 - phase * Math.PI * 2)
                    + 0.25 * Math.sin(Math.hypot(cx - width * 0.2, cz) * 0.7 + phase * Math.PI * 2) + radius * 0.03;
            case "tiles" -> {
                long cell = ((long) Math.floor((x + phase * 4) / 4) * 73856093L) ^ ((long) Math.floor((z - phase * 3) / 4) * 19349663L);
                yield Math.floorMod(cell, 1000) / 1000.0 + phase * 0.04;
            }
            case "cross" -> Math.min(Math.abs(cx * Math.cos(phase) - cz * Math.sin(phase)),
                    Math.abs(cx * Math.sin(phase) + cz * Math.cos(phase))) * 0.12 - phase * 0.15;
            case "radar" -> angle - phase + Math.sin(radius * 0.25) * 0.08;
            case "diamonds" -> (Math.abs(cx) + Math.abs(cz)) * 0.07 - phase;
            case "interference" -> 0.25 * Math.sin(cx * 0.35 + phase * 2) + 0.25 * Math.cos(cz * 0.4 - phase * 3) + phase * 0.08;
            default -> x * 0.055 + z * 0.04 - phase;
        };
        // Converts the hue with a six-sector colour wheel. For example, h 0.25 gives i 1.5, which
        // is sector 1 with f 0.5, so RGB is (0.5, 1, 0).
        double h = raw - Math.floor(raw), i = h * 6, f = 1 - Math.abs(i % 2 - 1);
        double[] rgb = switch ((int) i) { case 0 -> new double[]{1, f, 0}; case 1 -> new double[]{f, 1, 0};
            case 2 -> new double[]{0, 1, f}; case 3 -> new double[]{0, f, 1}; case 4 -> new double[]{f, 0, 1};
            default -> new double[]{1, 0, f}; };
        double lv = brightness / 100.0;
        if (pattern.equals("rings")) lv *= 0.18 + 0.82 * Math.pow(0.5 + 0.5 * Math.cos(radius * 0.8 - phase * Math.PI * 2), 2);
        if (pattern.equals("stripes")) lv *= 0.25 + 0.75 * Math.pow(0.5 + 0.5 * Math.cos(x * 0.6 - phase * Math.PI * 2), 2);
        // Channel order is level 0-255, then R, G, B, then strobe as given, then fog scaled so
        // that 100 gives 255.
        return new int[]{(int) Math.round(255 * lv), (int) Math.round(rgb[0] * 255),
                (int) Math.round(rgb[1] * 255), (int) Math.round(rgb[2] * 255),
                strobe, (int) Math.round(fog * 2.55)};
    }
}
