/*
 * Turns a comma-separated selection such as "h1,b20" into typed fixtures with 1-based DMX start
 * addresses, and maps named attributes onto their channels. selection() validates and deduplicates
 * the text, attributes() lists the groups the chosen types offer, and reference() picks the
 * fixture that represents an attribute. applyInPlace() checks a value against min() and max(),
 * converts it to bytes per fixture type and writes it into the caller's list, and read() turns one
 * fixture's bytes back into the attribute's unit. All methods are static and keep no state.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

/** Gemeinsame Logik fuer Geraeteauswahl, Attribute und DMX-Werte. */
public final class Programmer {
    /**
     * A name's index is its channel offset from a bar's start: four control channels, then red,
     * green and blue per pixel with pixel as the outer loop, 28 entries in all (bar_red_1 at 4,
     * bar_red_2 at 7, bar_blue_8 at 27).
     */
    public static final List<String> BAR_ATTRIBUTES;
    static {
        var values = new ArrayList<String>(List.of("bar_dimmer", "bar_strobe", "bar_mode",
                "bar_speed"));
        for (int pixel = 1; pixel <= 8; pixel++) for (String color : List.of("red", "green",
                "blue")) values.add("bar_" + color + "_" + pixel);
        BAR_ATTRIBUTES = List.copyOf(values);
    }

    public static final List<String> FLOOR_ATTRIBUTES = List.of("floor_dimmer", "floor_red",
            "floor_green", "floor_blue", "floor_strobe");
    public static final List<String> HEAD_ATTRIBUTES = List.of("dimmer", "red", "green", "blue",
            "zoom", "pan", "tilt", "strobe");
    public static final List<String> SPOT_ATTRIBUTES = List.of("spot_pattern", "spot_rotation");
    public static final List<String> LASER_ATTRIBUTES = List.of("laser_dimmer", "laser_red",
            "laser_green", "laser_blue", "laser_x", "laser_y", "laser_width", "laser_roll",
            "laser_range", "laser_strobe", "laser_count", "laser_narrow", "laser_pattern",
            "laser_colors");

    /**
     * The predicates overlap: a spot also counts as head and a ground-fog unit ('g') also as
     * floor, so branch order in callers decides which rule wins.
     */
    public record Fixture(char type, int address) {
        public boolean effect() { return type == 'c' || type == 'e'; }
        public boolean spot() { return type == 's'; }
        public boolean head() { return type == 'h' || spot(); }
        public boolean bar() { return type == 'b'; }
        public boolean fog() { return type == 'f'; }
        public boolean floor() { return type == 't' || type == 'g'; }
        public boolean groundFog() { return type == 'g'; }
        public boolean laser() { return type == 'l'; }
        /**
         * Joining with the empty string adds the char as text, so 'h' and 12 give "h12", the form
         * selection() parses.
         */
        public String token() { return "" + type + address; }
    }

    public static List<Fixture> selection(String text) {
        // Limit -1 keeps trailing empty pieces, so "h1," fails the pattern below instead of losing
        // the empty entry; an empty text gives one empty token and fails too. The 128 limit counts
        // tokens before duplicates are removed.
        String[] tokens = text.split(",", -1);
        if (tokens.length > 128) throw new IllegalArgumentException("Maximal 128 Geraete auswaehlen.");
        // Keeps first-seen order and drops repeats; "h001" and "h1" parse to equal records.
        LinkedHashSet<Fixture> out = new LinkedHashSet<>();
        for (String token : tokens) {
            if (!token.matches("[hsfltgbce][0-9]{1,3}"))
                throw new IllegalArgumentException("Geraeteauswahl ungueltig.");
            boolean fog = token.charAt(0) == 'f';
            int address = Integer.parseInt(token.substring(1));
            // Each maximum puts the highest channel written for that type at index 511, the last
            // of a 512-channel DMX universe: bar 484 + 27, laser or spot 500 + 11, ground fog 506
            // + 5, head 502 + 9.
            int maximum = token.charAt(0) == 'c' || token.charAt(0) == 'e' ? 510
                    : token.charAt(0) == 'b' ? 485 : fog ? 512
                    : token.charAt(0) == 'l' || token.charAt(0) == 's' ? 501
                    : token.charAt(0) == 't' ? 508 : token.charAt(0) == 'g' ? 507 : 503;
            if (address < 1 || address > maximum)
                throw new IllegalArgumentException("DMX-Adresse ungueltig.");
            out.add(new Fixture(token.charAt(0), address));
        }
        return List.copyOf(out);
    }

    /**
     * Each group is added at most once, in this order, if any fixture qualifies; an empty
     * selection gives an empty list. A spot also brings the head group, a ground-fog unit the
     * floor group.
     */
    public static List<String> attributes(List<Fixture> selection) {
        var attrs = new ArrayList<String>();
        if (selection.stream().anyMatch(Fixture::effect))
            attrs.addAll(List.of("fx_output", "fx_height", "fx_angle"));
        if (selection.stream().anyMatch(Fixture::head)) attrs.addAll(HEAD_ATTRIBUTES);
        if (selection.stream().anyMatch(Fixture::spot)) attrs.addAll(SPOT_ATTRIBUTES);
        if (selection.stream().anyMatch(Fixture::laser)) attrs.addAll(LASER_ATTRIBUTES);
        if (selection.stream().anyMatch(Fixture::bar)) attrs.addAll(BAR_ATTRIBUTES);
        if (selection.stream().anyMatch(Fixture::floor)) attrs.addAll(FLOOR_ATTRIBUTES);
        if (selection.stream().anyMatch(Fixture::groundFog)) attrs.add("ground_fog");
        if (selection.stream().anyMatch(Fixture::fog)) attrs.add("fog");
        return List.copyOf(attrs);
    }

    /**
     * Returns the first fixture in selection order that carries the attribute, or empty. Names
     * without a known prefix fall to fog, laser or head, so "dimmer" finds the first 'h' or 's'.
     */
    public static Optional<Fixture> reference(List<Fixture> selection, String attribute) {
        if (attribute.startsWith("fx_")) return selection.stream().filter(Fixture::effect).findFirst();
        if (attribute.startsWith("spot_")) return selection.stream().filter(Fixture::spot).findFirst();
        if (attribute.startsWith("bar_")) return selection.stream().filter(Fixture::bar).findFirst();
        if (attribute.startsWith("floor_"))
            return selection.stream().filter(Fixture::floor).findFirst();
        if (attribute.equals("ground_fog"))
            return selection.stream().filter(Fixture::groundFog).findFirst();
        char wanted = attribute.equals("fog") ? 'f'
                : attribute.startsWith("laser_") ? 'l' : 'h';
        return selection.stream().filter(fixture -> wanted == 'h'
                ? fixture.head() : fixture.type() == wanted).findFirst();
    }

    public static double min(String attribute) {
        return switch (attribute) { case "pan" -> 0; case "tilt" -> -90;
            case "fx_angle" -> -65; case "laser_x", "laser_y" -> -70;
            case "laser_roll" -> -90; case "laser_count" -> 1; case "spot_rotation" -> -100;
            default -> 0; };
    }

    /**
     * Unlisted attributes are percentages up to 100; strobes are raw bytes up to 255. Bar writes
     * and reads also divide or multiply by this bound.
     */
    public static double max(String attribute) {
        return switch (attribute) { case "pan" -> 540; case "tilt" -> 90;
            case "fx_angle" -> 65; case "laser_x", "laser_y" -> 70; case "laser_range" -> 128;
            case "laser_roll", "laser_width" -> 90; case "laser_count" -> 32;
            case "bar_mode" -> 4;
            case "strobe", "laser_strobe", "floor_strobe", "bar_strobe" -> 255;
            case "laser_pattern" -> 4; case "laser_colors" -> 3; case "laser_narrow" -> 1;
            case "spot_pattern" -> 3; default -> 100; };
    }

    /**
     * laser_pattern and laser_colors have no entry and would throw; both, like laser_narrow, are
     * handled before this is reached.
     */
    private static int laserOffset(String key) {
        return switch (key) { case "laser_dimmer" -> 0; case "laser_red" -> 1; case "laser_green" -> 2;
            case "laser_blue" -> 3; case "laser_x" -> 4; case "laser_y" -> 5;
            case "laser_width" -> 6; case "laser_roll" -> 7; case "laser_range" -> 8;
            case "laser_strobe" -> 9; case "laser_count" -> 10; case "laser_narrow" -> 11;
            default -> throw new IllegalArgumentException("Unbekanntes Laserattribut."); };
    }

    public static List<Integer> apply(List<Integer> source, List<Fixture> selection,
                                      String attribute, double value) {
        // Works on a copy, so source stays unchanged; the result is unmodifiable.
        var data = new ArrayList<>(source);
        applyInPlace(data, selection, attribute, value);
        return List.copyOf(data);
    }

    /** Prueft Attribut und Wert und schreibt den DMX-Wert direkt in die uebergebene Liste. */
    public static void applyInPlace(List<Integer> data, List<Fixture> selection,
                             String attribute, double value) {
        // Only names no type knows are rejected; a known name that a fixture lacks is skipped for
        // that fixture below.
        if (!(attribute.equals("fx_angle") || attribute.equals("fx_output")
                || attribute.equals("fx_height") || SPOT_ATTRIBUTES.contains(attribute)
                || HEAD_ATTRIBUTES.contains(attribute) || LASER_ATTRIBUTES.contains(attribute)
                || BAR_ATTRIBUTES.contains(attribute) || FLOOR_ATTRIBUTES.contains(attribute)
                || attribute.equals("ground_fog") || attribute.equals("fog")))
            throw new IllegalArgumentException("Unbekanntes Attribut.");
        // isFinite is needed because NaN fails both comparisons and would otherwise pass.
        if (!Double.isFinite(value) || value < min(attribute) || value > max(attribute))
            throw new IllegalArgumentException("Attribut ausserhalb des Wertebereichs.");
        // Branch order matters: a spot takes the spot branch only for spot attributes and
        // otherwise falls to the head branch, which only 'h' fixtures and such spots reach.
        for (Fixture fixture : selection) {
            int address = fixture.address() - 1;
            if (fixture.effect()) {
                // fx_angle maps -65..65 around 128: -65 gives 1, 0 gives 128, 65 gives 255. Output
                // and height are percentages on offsets 0 and 1, so 50 gives round(127.5) = 128.
                if (attribute.equals("fx_angle")) data.set(address + 2,
                        Math.clamp(Math.round(128 + value * 127 / 65), 1, 255));
                else if (attribute.equals("fx_output") || attribute.equals("fx_height"))
                    data.set(address + (attribute.equals("fx_height") ? 1 : 0),
                        (int) Math.round(value * 255 / 100));
            } else if (fixture.bar()) {
                int offset = BAR_ATTRIBUTES.indexOf(attribute);
                // Scaled by the attribute's own maximum: bar_mode 2 of 4 writes 128, bar_strobe
                // 255 stays 255.
                if (offset >= 0) data.set(address + offset,
                        (int) Math.round(value / max(attribute) * 255));
            } else if (fixture.floor()) {
                int offset = FLOOR_ATTRIBUTES.indexOf(attribute);
                // floor_strobe is written raw, the other floor channels as percentages; only a 'g'
                // fixture has ground_fog, on offset 5.
                if (offset >= 0) data.set(address + offset,
                        (int) Math.round(attribute.equals("floor_strobe") ? value
                        : value * 255 / 100));
                else if (fixture.groundFog() && attribute.equals("ground_fog"))
                    data.set(address + 5, (int) Math.round(value * 255 / 100));
            } else if (fixture.fog()) {
                if (attribute.equals("fog")) data.set(address, (int) Math.round(value * 255 / 100));
            } else if (fixture.spot() && SPOT_ATTRIBUTES.contains(attribute)) {
                // Pattern 0 to 3 goes raw to offset 10; rotation is encoded by SpotPatterns into
                // offset 11.
                data.set(address + (attribute.equals("spot_pattern") ? 10 : 11),
                    attribute.equals("spot_pattern") ? (int) Math.round(value)
                    : SpotPatterns.encodeRotation(value));
            } else if (fixture.laser() && attribute.equals("laser_pattern"))
                data.set(address + 11, LaserPatterns.flags((int) Math.round(value),
                    LaserPatterns.colorMode(data.get(address + 11)),
                    data.get(address + 11) >= 128));
            else if (fixture.laser() && attribute.equals("laser_colors"))
                data.set(address + 11, LaserPatterns.flags(
                    LaserPatterns.pattern(data.get(address + 11)), (int) Math.round(value),
                    data.get(address + 11) >= 128));
            else if (fixture.laser() && attribute.equals("laser_narrow")) {
                // Offset 11 holds pattern, colour mode and narrow flag together; this branch and
                // the two above decode the current byte and re-encode it with only their own part
                // changed. Narrow is read as byte >= 128 and set for values from .5.
                data.set(address + 11, LaserPatterns.flags(LaserPatterns.pattern(
                    data.get(address + 11)), LaserPatterns.colorMode(data.get(address + 11)),
                    value >= .5));
            } else if (fixture.laser()) {
                // Linear from min..max onto 0..255: laser_x -70 gives 0, 0 gives round(127.5) =
                // 128, and laser_count 32 gives 255.
                if (LASER_ATTRIBUTES.contains(attribute))
                    data.set(address + laserOffset(attribute), (int) Math.round(
                        (value - min(attribute)) / (max(attribute) - min(attribute)) * 255));
            } else if (HEAD_ATTRIBUTES.contains(attribute)) {
                // Sixteen bits, high byte first, on offsets 4-5 or 6-7. Pan 270 is 0.5 × 65535 =
                // 32767.5, rounded to 32768, so it writes 128 then 0.
                if (attribute.equals("pan") || attribute.equals("tilt")) {
                    int offset = attribute.equals("pan") ? 4 : 6;
                    int raw = (int) Math.round(((attribute.equals("pan") ? value / 540
                            : (value + 90) / 180) * 65535));
                    data.set(address + offset, raw >>> 8);
                    data.set(address + offset + 1, raw & 255);
                } else {
                    // The default is strobe, the only head attribute left here; it is written raw,
                    // the rest as percentages.
                    int offset = switch (attribute) { case "dimmer" -> 0; case "red" -> 1;
                        case "green" -> 2; case "blue" -> 3; case "zoom" -> 8; default -> 9; };
                    data.set(address + offset, (int) Math.round(attribute.equals("strobe") ? value
                            : value * 255 / 100));
                }
            }
        }
    }

    /**
     * Reverses applyInPlace for one fixture from a plain array. Rounding on write means reads
     * return the nearest representable value: fx_angle 50 is stored as 226 and reads as about
     * 50.16.
     */
    public static double read(int[] data, Fixture fixture, String attribute) {
        int address = fixture.address() - 1;
        if (fixture.effect()) return attribute.equals("fx_angle")
                ? (data[address + 2] - 128) * 65d / 127
                : data[address + (attribute.equals("fx_height") ? 1 : 0)] * 100 / 255d;
        if (fixture.bar()) {
            int offset = BAR_ATTRIBUTES.indexOf(attribute);
            // Byte 128 as bar_mode reads as 128 × 4 / 255, about 2.01; names outside the bar list
            // give 0.
            return offset < 0 ? 0 : data[address + offset] * max(attribute) / 255;
        }
        if (fixture.floor()) {
            int offset = FLOOR_ATTRIBUTES.indexOf(attribute);
            if (offset >= 0) return data[address + offset]
                    * (attribute.equals("floor_strobe") ? 1d : 100d / 255);
            return fixture.groundFog() && attribute.equals("ground_fog")
                    ? data[address + 5] * 100 / 255d : 0;
        }
        if (fixture.fog()) return attribute.equals("fog") ? data[address] * 100 / 255d : 0;
        // Clamped, so a byte above 3 reads as 3.
        if (fixture.spot() && SPOT_ATTRIBUTES.contains(attribute))
            return attribute.equals("spot_pattern") ? Math.clamp(data[address + 10], 0, 3)
                    : SpotPatterns.rotation(data[address + 11]);
        if (fixture.laser() && attribute.equals("laser_colors"))
            return LaserPatterns.colorMode(data[address + 11]);
        if (fixture.laser() && attribute.equals("laser_pattern"))
            return LaserPatterns.pattern(data[address + 11]);
        if (fixture.laser() && attribute.equals("laser_narrow"))
            return data[address + 11] >= 128 ? 1d : 0d;
        // Byte 128 as laser_x reads as -70 + 128/255 × 140, about 0.27.
        if (fixture.laser()) return LASER_ATTRIBUTES.contains(attribute) ? min(attribute)
                + data[address + laserOffset(attribute)] / 255d
                * (max(attribute) - min(attribute)) : 0d;
        // Bytes 128 and 0 read as pan 32768 × 540 / 65535, about 270.004; strobe is raw and
        // unlisted names give 0.
        return switch (attribute) {
            case "pan" -> (data[address + 4] << 8 | data[address + 5]) * 540 / 65535d;
            case "tilt" -> (data[address + 6] << 8 | data[address + 7]) * 180 / 65535d - 90;
            case "dimmer" -> data[address] * 100 / 255d; case "red" -> data[address + 1] * 100 / 255d;
            case "green" -> data[address + 2] * 100 / 255d; case "blue" -> data[address + 3] * 100 / 255d;
            case "zoom" -> data[address + 8] * 100 / 255d; case "strobe" -> data[address + 9];
            default -> 0d;
        };
    }
}
