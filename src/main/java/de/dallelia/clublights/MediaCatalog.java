/*
 * Joins song pages into one list. Each page's index must equal the number of songs received so
 * far. Index 0 starts over and fixes the total. The finished list is returned once the count
 * reaches the total, and the buffer is then emptied.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Assembles a song list from pages received in order. */
public final class MediaCatalog {
    private final List<MediaLibrary.Song> pending = new ArrayList<>();
    private long expected;

    public Optional<List<MediaLibrary.Song>> accept(long total, long index,
            List<MediaLibrary.Song> page) {
        if (total < 0 || total > Integer.MAX_VALUE || index < 0) {
            throw new IllegalArgumentException("Ungueltige Bibliotheksseite.");
        }
        if (index == 0) {
            pending.clear();
            expected = total;
        }
        // A page out of order throws but keeps the songs already collected. For example, with
        // total 5, a page of 3 at index 0 and then a page of 2 at index 3 completes the list.
        // Total 0 with an empty page at index 0 finishes at once.
        if (expected != total || pending.size() != index || page.size() > total - index) {
            throw new IllegalArgumentException("Bibliotheksseiten nicht in Reihenfolge.");
        }

        pending.addAll(page);
        if (pending.size() != total) {
            return Optional.empty();
        }

        List<MediaLibrary.Song> result = List.copyOf(pending);
        pending.clear();
        return Optional.of(result);
    }

    public void clear() {
        pending.clear();
        expected = 0;
    }
}
