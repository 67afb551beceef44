package de.dallelia.clublights;

/** DMX universe of 512 channels, fixtures using ten contiguous channels. */
public final class Dmx {
    public static final int SIZE = 512;
    public static final int FOOTPRINT = 10;

    private Dmx() {
    }

    public static void validateAddress(int startAddress) {
        // The highest start is 512 - 10 + 1 = 503, whose fixture uses channels 503..512.
        if (startAddress < 1 || startAddress > SIZE - FOOTPRINT + 1) {
            throw new IllegalArgumentException("Startadresse muss 1..503 sein.");
        }
    }

    public static void validateValue(int channel, int value) {
        if (channel < 1 || channel > SIZE || value < 0 || value > 255) {
            throw new IllegalArgumentException("Kanal 1..512, Wert 0..255.");
        }
    }

    /** 16-bit value from two DMX channels. */
    public static int word(int coarse, int fine) {
        // The result ranges over 0..65535; for example, coarse 1 and fine 2 give 258.
        return coarse * 256 + fine;
    }

    /** Pan in 0..540 degrees from its 16-bit DMX pair. */
    public static float pan(int[] channels) {
        // Array indices are zero-based here. A word of 65535 gives 540 degrees, and 32768 gives
        // about 270.
        return 540f * word(channels[4], channels[5]) / 65535f;
    }

    /** Tilt in -90..+90 degrees from its 16-bit DMX pair. */
    public static float tilt(int[] channels) {
        return 180f * word(channels[6], channels[7]) / 65535f - 90f;
    }

    /** Phase of the idle show, one full cycle per 100 ticks. */
    public static double demoPhase(double time, long startedAt) {
        // For example, 50 ticks after the start gives a phase of π, half a cycle.
        return (time - startedAt) / 100.0 * 2.0 * Math.PI;
    }

    /** The DMX pan, or the idle show's sweep once it has started (startedAt >= 0). */
    public static float targetPan(int[] channels, long startedAt, double time) {
        // The sweep swings pan over 90..270 degrees; a negative startedAt means the DMX value is
        // used.
        return startedAt < 0 ? pan(channels)
                : (float) (180.0 + Math.sin(demoPhase(time, startedAt)) * 90.0);
    }

    public static float targetTilt(int[] channels, long startedAt, double time) {
        // The sweep keeps tilt within 10..60 degrees, a quarter cycle ahead of pan.
        return startedAt < 0 ? tilt(channels)
                : (float) (35.0 + Math.cos(demoPhase(time, startedAt)) * 25.0);
    }

    /** Strobe shutter: always open at 0, otherwise the period shrinks from 40 to 4 ticks as the
     *  value rises to 255, open for the first half of each period. */
    public static boolean shutterOpen(int strobe, double time) {
        if (strobe == 0) return true;
        // For example, strobe 255 gives a 4-tick cycle, and 128 gives about 21.9 ticks.
        double cycle = 40.0 - 36.0 * strobe / 255.0;
        return time % cycle < cycle * .5;
    }
}
