package de.dallelia.clublights;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Song ids, lengths and transfer checks for the music library. */
public final class Mp3Info {
    private static final Pattern ID = Pattern.compile("[0-9a-f]{64}");
    /** Extensions the import offers; MP4 and M4A are listed so the server can answer "Coming soon". */
    private static final Set<String> AUDIO = Set.of("mp3", "wav", "flac", "ogg", "m4a", "mp4");

    private Mp3Info() {}

    /** A song id is the SHA-256 of its file in 64 lower-case hex digits. */
    public static boolean validId(String id) {
        return id != null && ID.matcher(id).matches();
    }

    public static String hash(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65_536];
            for (int read; (read = in.read(buffer)) > 0; ) digest.update(buffer, 0, read);
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Length in game ticks, counted like AudioAnalysis counts its 20 frames per second: a trailing
     * partial frame counts as one, so a 3.01 s song gives 61.
     */
    public static int ticks(Path file) throws IOException {
        MediaPcm audio;
        // The decoders throw unchecked exceptions on damaged headers as well (jcodec on a broken MP4).
        try { audio = new MediaPcm(file); } catch (IOException | RuntimeException exception) { throw new IOException("Ungueltige MP3-Datei.", exception); }
        try (audio) {
            double rate = audio.format.getSampleRate();
            int channels = Math.max(1, audio.format.getChannels());
            long samples = 0;
            for (short[] pcm; (pcm = read(audio)) != null; ) {
                samples += pcm.length / channels;
                // Six hours of samples, the limit AudioAnalysis applies too.
                if (samples > rate * 6 * 3600) throw new IOException("MP3 maximal 6 Stunden.");
            }
            if (samples == 0 || rate <= 0) throw new IOException("MP3 enthaelt keine Audioframes.");
            return (int) Math.ceil(samples * 20.0 / rate);
        }
    }

    private static short[] read(MediaPcm audio) throws IOException {
        // The decoders throw unchecked exceptions on damaged frames as well.
        try { return audio.read(); }
        catch (IOException | RuntimeException exception) { throw new IOException("MP3-Decodierung fehlgeschlagen.", exception); }
    }

    /** A chunk must start where the received bytes end and must not run past the file's size. */
    public static boolean validChunk(long received, long total, long offset, int length) {
        return received >= 0 && offset == received && length > 0 && length <= total - received;
    }

    /** MP4 and M4A files carry "ftyp" at byte 4, the same test MediaPcm uses. */
    public static boolean deferredContainer(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            byte[] head = in.readNBytes(8);
            return head.length == 8 && new String(head, 4, 4, StandardCharsets.US_ASCII).equals("ftyp");
        }
    }

    /** Audio files under the folder, subfolders included, sorted by path. */
    public static List<Path> files(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> walk = Files.walk(folder)) {
            return walk.filter(Files::isRegularFile)
                    .filter(path -> AUDIO.contains(VideoFiles.extension(path.getFileName().toString())))
                    .sorted().toList();
        }
    }
}
