package de.dallelia.clublights;

import java.util.HashSet;
import java.util.Set;

/** Admits a session once its files, and its picture if required, are ready; admitted sessions stay admitted. */
public final class PlaybackStartGate {
    private final Set<Long> admitted = new HashSet<>();

    public boolean allow(long session, boolean filesReady, boolean pictureRequired, boolean pictureReady) {
        // Admission is sticky: once admitted, later readiness flags are ignored.
        if (admitted.contains(session)) return true;
        if (filesReady && (!pictureRequired || pictureReady)) { admitted.add(session); return true; }
        return false;
    }

    /**
     * Forgets sessions not in the active set, so they must pass the checks again.
     */
    public void retain(Set<Long> active) { admitted.retainAll(active); }
    public void clear() { admitted.clear(); }
}
