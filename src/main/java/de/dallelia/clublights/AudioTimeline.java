package de.dallelia.clublights;

/** Rechnet die seit einem Startzeitpunkt vergangenen Nanosekunden in Spielticks (50 ms) um. */
public final class AudioTimeline
{
    private final long base;
    private final long nanos;
    public AudioTimeline(final long base, final long nanos)
    {
        this.base = base;
        this.nanos = nanos;
    }

    public long tick(final long valueNanos)
    {
        // Times before the origin count as zero, so the result never drops below base.
        final long elapsed = Math.max(0, valueNanos - nanos);
        // Integer division, for example 120 ms after the origin gives base + 2.
        return base + elapsed / 50_000_000;
    }
}
