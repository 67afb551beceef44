/*
 * Stores uploaded audio under a root directory as one file per id, always named `<id>.mp3`, and
 * keeps an in-memory index mirrored to `library.json`. The constructor reloads that index, keeping
 * only entries whose id, size and file still check out. `install` verifies an upload's size and
 * content hash against its id, moves it into place and rewrites the index. Entries judged MP4/M4A
 * stay in `songs` but are also put in `deferred`, which hides them from `list` and `require`.
 * Every method that touches `songs` or `deferred` synchronizes on the instance.
 */
package de.dallelia.clublights;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MediaLibrary {
    public record Song(String id, String title, long bytes, int ticks) {}

    public static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * 100 GiB total across all indexed songs, deferred ones included, as summed by `capacity`.
     */
    public static final long MAX_LIBRARY_BYTES = 100L * 1024 * 1024 * 1024;
    // MP4/M4A entries stay indexed but are hidden from listing and playback
    private final Set<String> deferred=new HashSet<>();
    private final Path root;
    /**
     * Insertion-ordered, so `library.json` is written in install order; `list` re-sorts by title
     * for display.
     */
    private final Map<String, Song> songs = new LinkedHashMap<>();

    /**
     * Index entries with a bad id, a size outside 1..`MediaPacket.MAX_BYTES` or a missing file are
     * dropped silently. Malformed JSON, which Gson reports as a RuntimeException, is rethrown as
     * an IOException so startup fails instead of loading a partial library.
     */
    public MediaLibrary(Path root) throws IOException { this.root = root.toAbsolutePath().normalize(); Files.createDirectories(this.root); Path index=this.root.resolve("library.json"); if(Files.isRegularFile(index))try(BufferedReader in=Files.newBufferedReader(index)){Song[] loaded=JSON.fromJson(in,Song[].class); if(loaded!=null)for(Song s:loaded)if(Mp3Info.validId(s.id)&&s.bytes>0&&s.bytes<=MediaPacket.MAX_BYTES&&Files.isRegularFile(file(s.id))){songs.put(s.id,s);if(Set.of("mp4","m4a").contains(VideoFiles.extension(s.title))||Mp3Info.deferredContainer(file(s.id)))deferred.add(s.id);} } catch(RuntimeException e){throw new IOException("MP3-Bibliotheksindex ungueltig.",e);} }
    public Path root() { return root; }
    public Path file(String id) { if (!Mp3Info.validId(id)) throw new IllegalArgumentException("Ungueltige Musik-ID."); return root.resolve(id + ".mp3"); }
    /**
     * The deferred check runs before the null check, so a hidden MP4/M4A id reports "coming soon"
     * rather than "not in library".
     */
    public synchronized Song require(String id) { Song s = songs.get(id); if(deferred.contains(id))throw new IllegalArgumentException("MP4 / M4A: Coming soon"); if (s == null) throw new IllegalArgumentException("MP3 nicht in der Serverbibliothek."); return s; }
    public synchronized List<Song> list() { return songs.values().stream().filter(song->!deferred.contains(song.id())).sorted(Comparator.comparing(Song::title, String.CASE_INSENSITIVE_ORDER)).toList(); }
    /**
     * Written as `used <= MAX - incoming` so the sum is never formed and cannot overflow. Example:
     * with used at 100 GiB minus 1 MiB and incoming at 2 MiB, used exceeds the limit minus
     * incoming, so the result is false.
     */
    public static boolean fits(long used, long incoming) { return used >= 0 && incoming > 0 && incoming <= MediaPacket.MAX_BYTES && used <= MAX_LIBRARY_BYTES - incoming; }
    public synchronized void capacity(long size) throws IOException { if (!fits(songs.values().stream().mapToLong(Song::bytes).sum(), size)) throw new IOException("Bibliothek voll (100 GiB)."); }

    public Song install(Path uploaded, String id, String title, long expected) throws IOException {
        if(Set.of("mp4","m4a").contains(VideoFiles.extension(title))||Mp3Info.deferredContainer(uploaded)) throw new IOException("MP4 / M4A: Coming soon");
        // The id must equal the content hash, so identical files always map to the same id.
        if (expected < 1 || expected > MediaPacket.MAX_BYTES || Files.size(uploaded) != expected || !Mp3Info.hash(uploaded).equals(id)) throw new IOException("MP3-Pruefsumme oder Dateigroesse stimmt nicht.");
        // Parsing runs before the lock is taken, so a slow analysis does not block other library
        // calls.
        int ticks = Mp3Info.ticks(uploaded);
        // A duplicate id discards the upload and returns the stored song. Titles lose control
        // characters, turn backslashes into slashes, are cut to 120 chars and become "MP3" if
        // blank. The index is written to a temp file and then moved over `library.json`; if that
        // fails, the map entry and the moved file are rolled back.
        synchronized (this) { Song existing = songs.get(id); if (existing != null) { Files.deleteIfExists(uploaded); return existing; } capacity(expected); String safe = title.replaceAll("\\p{Cntrl}", "").replace('\\', '/').strip(); if (safe.length() > 120) safe = safe.substring(0, 120); if (safe.isBlank()) safe = "MP3"; Song song = new Song(id, safe, expected, ticks); Files.move(uploaded, file(id), StandardCopyOption.REPLACE_EXISTING); songs.put(id, song); Path temp = root.resolve("library.json.tmp"); try { Files.writeString(temp, JSON.toJson(songs.values())); Files.move(temp, root.resolve("library.json"), StandardCopyOption.REPLACE_EXISTING); return song; } catch (IOException e) { songs.remove(id); Files.deleteIfExists(file(id)); throw e; } }
    }
}
