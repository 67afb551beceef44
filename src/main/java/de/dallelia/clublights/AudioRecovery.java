/*
 * Decides whether a stream that ended unexpectedly may be restarted. The eight-argument form also
 * requires that the fallback has not ended, and then defers to the seven-argument rule.
 */
package de.dallelia.clublights;

/** Entscheidet, ob ein Request nach einem unverhofften Stream-Ende recovered werden darf.
 *
 * <p>Ein Neustart ist frühestens zwei Sekunden nach dem Start und nur innerhalb der
 * Songdauer erlaubt.
 */
public final class AudioRecovery {
    public static boolean restart(final boolean streamed,
                           final boolean fallbackStarted,
                           final boolean playing,
                           final boolean fallbackEnded,
                           final long elapsedNanos,
                           final double position,
                           final long startTick,
                           final int durationTicks) {
        return !fallbackEnded
                && restart(streamed, fallbackStarted, playing, elapsedNanos, position, startTick, durationTicks);
    }

    private AudioRecovery() {}

    public static boolean restart(final boolean streamed,
                           final boolean fallbackStarted,
                           final boolean playing,
                           final long elapsedNanos,
                           final double position,
                           final long startTick,
                           final int durationTicks) {
        // All conditions must hold. Long.MAX_VALUE as startTick means there is no start tick.
        // position must fall in the half-open range from startTick up to startTick+durationTicks.
        // For example, with startTick 1000 and duration 2400, positions from 1000 up to but not
        // including 3400 qualify.
        return streamed
                && !fallbackStarted
                && !playing
                && elapsedNanos >= 2_000_000_000L
                && startTick != Long.MAX_VALUE
                && position >= startTick
                && position < startTick + durationTicks;
    }
}
