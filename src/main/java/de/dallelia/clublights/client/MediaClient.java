/*
 * Imports local music files into a server library and keeps a client cache of songs addressed by
 * content hash. Each import is checked and hashed on the I/O pool, then offered to the server, and
 * `tick` streams it in acknowledged chunks. Cached songs are found by re-hashing, or fetched one
 * at a time by download and verified before use. All shared static state is changed on the client
 * main thread: async jobs hand results back via `Minecraft.execute` and drop them if the import
 * generation or the connection has changed. A new connection resets nearly all transfer state.
 */
package de.dallelia.clublights.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dallelia.clublights.AnalysisMonitor;
import de.dallelia.clublights.MediaCatalog;
import de.dallelia.clublights.MediaLibrary;
import de.dallelia.clublights.MediaPacket;
import de.dallelia.clublights.Mp3Info;
import de.dallelia.clublights.PreparedSongs;
import de.dallelia.clublights.VideoFiles;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

public final class MediaClient {
    /**
     * Collects the paged CATALOG packets; `catalog` is replaced and marked known only when
     * `accept` returns a list.
     */
    private static final MediaCatalog catalogPages = new MediaCatalog();
    public static Map<String, String> songShows = Map.of();
    public static volatile String status = "";
    public static List<MediaLibrary.Song> catalog = List.of();
    private static boolean catalogKnown;
    /**
     * Incremented by cancel and by a connection change, so pending `beginImport` callbacks holding
     * an older value discard their result.
     */
    private static long importGeneration;
    /**
     * Lets exactly one following import pass the duplicate check; every `beginImport` outcome
     * resets it to false.
     */
    private static boolean duplicatesApproved;
    private static Path duplicatePending;
    private static final List<String> importErrors = new ArrayList<>();
    private static final Set<String> videos = new HashSet<>();
    /**
     * Ids the server asked to have ready, kept in insertion order and removed by `tick` once
     * `ensure` returns true.
     */
    private static final Set<String> prefetch = new LinkedHashSet<>();
    /**
     * Ids whose cached file matched its hash; unlike most sets it is not cleared on reconnect,
     * since the cache files stay on disk.
     */
    private static final Set<String> valid = new HashSet<>();
    private static final Set<String> announced = new HashSet<>();
    /**
     * Ids that need a download; `tick` requests them one at a time.
     */
    private static final Set<String> requested = new HashSet<>();
    /**
     * One background hash check per id; a finished false result stays here, so the file is not
     * re-hashed until a download or import removes the entry.
     */
    private static final Map<String, CompletableFuture<Boolean>> validating = new HashMap<>();
    private static final Deque<Path> importQueue = new ArrayDeque<>();
    private static BlockPos batchDesk;
    private static int batchTotal;
    private static int batchDone;
    private static int batchFailed;
    private static boolean importing;
    /**
     * Epoch milliseconds before which `ensure` ignores an id, set 30 seconds ahead after a failed
     * transfer.
     */
    private static final Map<String, Long> retryAfter = new HashMap<>();
    /**
     * The connection object compared by identity in `tick` and in async callbacks to detect a
     * reconnect.
     */
    private static Object connection; private static Upload upload; private static Download download;
    private static final Set<String> verifyingDownloads = new HashSet<>();
    private static String activeRequest = "";

    public static boolean duplicatePending() { return duplicatePending != null; }
    /**
     * The pending path is cleared before branching, so a second call does nothing; "no" counts the
     * file as a successful batch entry.
     */
    public static void confirmDuplicate(boolean yes) { Path path = duplicatePending; duplicatePending = null;
        if (path == null) return;
        if (yes) { duplicatesApproved = true; beginImport(batchDesk == null ? BlockPos.ZERO : batchDesk, path); }
        else { batchResult(true); status = "Doppelte Datei uebersprungen: " + path.getFileName(); } }
    public static String analysisStatus(String id) { return songShows.getOrDefault(id, "Noch nicht analysiert"); }
    public static void cancelAnalysis(BlockPos desk, String id) { send(MediaPacket.message(MediaPacket.CANCEL_ANALYSIS, desk, id, "", 0, 0)); status = "Analyse-Abbruch angefordert."; }
    /**
     * Bumping the generation makes an in-flight hash job discard its `Upload` and close its
     * stream.
     */
    public static void cancelImport() { importGeneration++; importing = false; duplicatePending = null;
        if (upload != null) { send(MediaPacket.message(MediaPacket.CANCEL_UPLOAD, upload.desk, upload.id, "", 0, 0)); try { upload.in.close(); } catch (IOException ignored) {} upload = null; }
        cancelBatch(); status = "Import abgebrochen. Bereits importierte Titel bleiben erhalten."; }
    private static void recordError(String error) { importErrors.add(error);
        // Appends one timestamped line per error to a log in the game folder; a failed write is
        // ignored, but the in-memory list keeps the error.
        try { Files.writeString(FMLPaths.GAMEDIR.get().resolve("clublights/import-errors.log"), Instant.now() + " " + error + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND); } catch (IOException ignored) {} }
    public static String errors() { return String.join(" | ", importErrors); }
    public static void retryAnalysis(BlockPos desk, String id) { send(MediaPacket.message(MediaPacket.ANALYSIS_REQUEST, desk, id, "", 0, 0)); }
    public static boolean video(String id) { return videos.contains(id); }
    public static void markVideo(String id) { if (Mp3Info.validId(id)) videos.add(id); }
    /**
     * True during any import stage: hashing, uploading, waiting for a duplicate decision, or files
     * still queued.
     */
    public static boolean importing() { return importing || upload != null || duplicatePending != null || !importQueue.isEmpty(); }
    /**
     * With 10 queued files, 3 finished and 1 failed this reads "Sammelimport 3/10 (1 Fehler): "
     * followed by the current status.
     */
    public static String importStatus() { return batchTotal == 0 ? status : "Sammelimport " + batchDone + "/" + batchTotal + (batchFailed > 0 ? " (" + batchFailed + " Fehler)" : "") + ": " + status; }
    public static void importAll(BlockPos desk) {
        if (!catalogKnown) { status = "Server-Bibliothek wird noch geladen; bitte kurz warten."; return; }
        if (importing()) { status = "Ein Import laeuft bereits."; return; }
        List<Path> files = localFiles(); if (files.isEmpty()) { status = "Keine unterstuetzten Musikdateien im Musikordner gefunden."; return; }
        duplicatesApproved = false; importErrors.clear();
        // Files are only queued here; `tick` starts them one by one while nothing else is
        // importing.
        batchDesk = desk.immutable(); batchTotal = files.size(); batchFailed = 0; batchDone = 0; importQueue.addAll(files);
        status = "Alle unterstuetzten Musikdateien inkl. Unterordner eingereiht.";
    }
    private static void batchResult(boolean ok) {
        // A null `batchDesk` means no batch is running. Reaching the total clears the desk, but
        // `batchTotal` stays, so the counter remains in the status text.
        if (batchDesk != null) { batchDone++; if (!ok) batchFailed++; if (batchDone >= batchTotal) batchDesk = null; }
    }
    private static void cancelBatch() { importQueue.clear(); batchDesk = null; }
    /**
     * The folder is created on demand; if that fails, the error becomes the status and the path is
     * still returned.
     */
    public static Path imports() { Path dir = FMLPaths.GAMEDIR.get().resolve("clublights/music"); try { Files.createDirectories(dir); } catch (IOException exception) { status = exception.getMessage(); } return dir; }
    private static Path cache() throws IOException { Path dir = FMLPaths.GAMEDIR.get().resolve("clublights/music-cache"); Files.createDirectories(dir); return dir; }
    /**
     * The id is checked first because it becomes part of a file name in the cache.
     */
    public static Path file(String id) throws IOException { if (!Mp3Info.validId(id)) throw new IOException("Musik-ID ungueltig."); return cache().resolve(id + ".mp3"); }
    public static List<Path> localFiles() { try { return Mp3Info.files(imports()); } catch (IOException exception) { status = exception.getMessage(); return List.of(); } }
    public static void send(MediaPacket packet) { ClientPacketDistributor.sendToServer(packet); }
    public static void library(BlockPos desk) { send(MediaPacket.message(MediaPacket.LIST, desk, "", "", 0, 0)); }
    public static void pollAnalysis(BlockPos desk, String id) { if (Mp3Info.validId(id)) send(MediaPacket.message(MediaPacket.STATUS_REQUEST, desk, id, "", 0, 0)); }
    public static void select(BlockPos desk, String id) { send(MediaPacket.message(MediaPacket.SELECT, desk, id, "", 0, 0)); }

    public static void importFile(BlockPos desk, Path path) {
        if (!catalogKnown) { status = "Server-Bibliothek wird noch geladen; bitte kurz warten."; return; }
        if (importing()) { status = "Ein Import laeuft bereits."; return; }
        // `batchTotal` 0 marks a single import, so a duplicate prompts the user instead of being
        // skipped silently.
        batchTotal = 0; batchDesk = desk.immutable(); duplicatesApproved = false; importErrors.clear(); beginImport(desk, path);
    }

    private static void beginImport(BlockPos desk, Path path) {
        // Generation and connection are captured before the async step so a stale result can be
        // recognised afterwards.
        long generation = importGeneration; importing = true; status = "Pruefe: " + imports().relativize(path) + " ..."; Object current = Minecraft.getInstance().getConnection();
        CompletableFuture.supplyAsync(() -> {
            try {
                // Sizes outside 1..`MAX_BYTES` fail; `Mp3Info.ticks` is called only so its
                // exception can fail the check, since its result is unused.
                long bytes = Files.size(path); if (bytes < 1 || bytes > MediaPacket.MAX_BYTES) throw new IOException("MP3 maximal 256 MiB."); Mp3Info.ticks(path);
                // The title is the path relative to the music folder with forward slashes. The
                // `Upload` constructor opens the file, so every discarding branch below closes
                // `in`.
                return new Upload(desk, path, Mp3Info.hash(path), imports().relativize(path).toString().replace('\\', '/'), bytes);
            } catch (IOException exception) { throw new CompletionException(exception); }
        }, Util.nonCriticalIoPool()).whenComplete((u, error) -> Minecraft.getInstance().execute(() -> {
            // results of a cancelled import or an old connection are discarded
            if (generation != importGeneration || current != Minecraft.getInstance().getConnection()) { if (u != null) try { u.in.close(); } catch (IOException ignored) {} return; }
            importing = false;
            // The async job wraps its `IOException` in a `CompletionException`, so the message
            // comes from the cause.
            if (error != null) { duplicatesApproved = false; batchResult(false); status = "Import fehlgeschlagen: " + imports().relativize(path) + " / " + error.getCause().getMessage(); recordError(status); return; }
            if (current != Minecraft.getInstance().getConnection()) { try { u.in.close(); } catch (IOException ignored) {} return; }
            // In a batch, a song already in the catalog is skipped and counted as success. A
            // single import goes on to ask the user instead.
            if (batchTotal > 0 && catalog.stream().anyMatch(song -> song.id().equals(u.id))) { try { u.in.close(); } catch (IOException ignored) {} batchResult(true); status = "Bereits vorhanden, uebersprungen: " + u.title; return; }
            if (!duplicatesApproved && catalog.stream().anyMatch(song -> song.id().equals(u.id))) { try { u.in.close(); } catch (IOException ignored) {} duplicatePending = path; status = "Bereits vorhanden: " + u.title + ". Erneut pruefen oder ueberspringen?"; return; }
            // Chunks flow only after the server's UPLOAD_ACK sets `accepted`.
            duplicatesApproved = false; upload = u; send(MediaPacket.message(MediaPacket.UPLOAD, desk, u.id, u.title, u.size, 0));
        }));
    }
    /**
     * Gives a percentage for the running download, 100 while a finished file is being hashed, 0
     * while downloads wait, and -1 when idle.
     */
    public static int downloadProgress() { return download != null ? percent(download.received, download.size) : !verifyingDownloads.isEmpty() ? 100 : !requested.isEmpty() ? 0 : -1; }
    public static boolean verifyingDownload() { return !verifyingDownloads.isEmpty(); }
    public static boolean available(String id) { return valid.contains(id); }

    /**
     * Returns true once the cached file is verified, and the first time per connection also sends
     * READY. Otherwise it starts a single background hash check and returns false while it runs.
     * On a match it marks the id valid and recurses to announce it; on a mismatch it queues the id
     * for download.
     */
    public static boolean ensure(String id) {
        if (valid.contains(id)) { if (announced.add(id)) send(MediaPacket.message(MediaPacket.READY, BlockPos.ZERO, id, "", 0, 0)); return true; }
        // Invalid ids and ids still inside their retry window are refused without touching the
        // disk.
        if (!Mp3Info.validId(id) || System.currentTimeMillis() < retryAfter.getOrDefault(id, 0L)) return false;
        CompletableFuture<Boolean> check = validating.get(id); if (check == null) { check = CompletableFuture.supplyAsync(() -> { try { Path p = file(id); return Files.isRegularFile(p) && Mp3Info.hash(p).equals(id); } catch (IOException exception) { return false; } }, Util.nonCriticalIoPool()); validating.put(id, check); }
        if (!check.isDone()) return false; if (check.join()) { valid.add(id); return ensure(id); } requested.add(id); return false;
    }

    public static void register(RegisterClientPayloadHandlersEvent e) { e.register(MediaPacket.TYPE, (m, c) -> handle(m)); }
    /**
     * Any exception from a packet ends the current case and is shown in the status text.
     */
    private static void handle(MediaPacket m) { try { switch (m.kind()) {
        case MediaPacket.CATALOG -> { MediaLibrary.Song[] songs = MediaLibrary.JSON.fromJson(m.text(), MediaLibrary.Song[].class);
            catalogPages.accept(m.total(), m.offset(), songs == null ? List.of() : List.of(songs)).ifPresent(list -> { catalog = list;
                // Songs whose title has an mp4 extension are remembered as videos.
                for (MediaLibrary.Song song : list) if (VideoFiles.extension(song.title()).equals("mp4")) videos.add(song.id());
                catalogKnown = true; }); }
        // The offset is the server's acknowledged byte count; for example 50,000,000 of
        // 200,000,000 shows 25 %.
        case MediaPacket.UPLOAD_ACK -> { if (upload != null && upload.id.equals(m.id())) { upload.accepted = true; upload.ack = m.offset(); status = upload.title + ": " + percent(upload.ack, upload.size) + " % (" + upload.ack + " / " + upload.size + " Bytes)"; } }
        // The same 1..MAX_BYTES bound as uploads applies. A new offer closes and replaces any
        // unfinished download.
        case MediaPacket.DOWNLOAD_BEGIN -> { if (VideoFiles.extension(m.text()).equals("mp4")) videos.add(m.id()); if (m.total() < 1 || m.total() > MediaPacket.MAX_BYTES || !Mp3Info.validId(m.id())) throw new IOException("Dateiangebot ungueltig."); if (download != null) download.out.close(); download = new Download(m.id(), m.total()); }
        // Chunks for another id are ignored. An out-of-order chunk or a write failure closes the
        // part file and backs off 30 seconds before rethrowing into the status. Each accepted
        // chunk is acknowledged with the new total. Once the last byte arrives, the part file is
        // hashed off-thread and moved into the cache, and results are applied only if the
        // connection is unchanged.
        case MediaPacket.DOWNLOAD_CHUNK -> { if (download == null || !download.id.equals(m.id())) return; Download d = download; try { if (!Mp3Info.validChunk(d.received, d.size, m.offset(), m.bytes().length)) throw new IOException("Download-Reihenfolge ungueltig."); d.out.write(m.bytes()); } catch (IOException exception) { try { d.out.close(); } catch (IOException ignored) {} download = null; requested.remove(d.id); retryAfter.put(d.id, System.currentTimeMillis() + 30_000); throw exception; } d.received += m.bytes().length; status = "Musik laden: " + percent(d.received, d.size) + " %"; send(MediaPacket.message(MediaPacket.DOWNLOAD_ACK, BlockPos.ZERO, d.id, "", d.size, d.received)); if (d.received == d.size) { d.out.close(); download = null; verifyingDownloads.add(d.id); status = "Datei pruefen ..."; Object current = connection; CompletableFuture.runAsync(() -> {
            try {
                if (!Mp3Info.hash(d.temp).equals(d.id)) throw new IOException("MP3-Pruefsumme falsch.");
                Files.move(d.temp, file(d.id), StandardCopyOption.REPLACE_EXISTING);
                Minecraft.getInstance().execute(() -> { if (connection != current) return; verifyingDownloads.remove(d.id); valid.add(d.id); requested.remove(d.id); validating.remove(d.id); status = "MP3 bereit."; ensure(d.id); });
            } catch (IOException exception) { Minecraft.getInstance().execute(() -> { if (connection != current) return; verifyingDownloads.remove(d.id); requested.remove(d.id); validating.remove(d.id); retryAfter.put(d.id, System.currentTimeMillis() + 30_000); status = exception.getMessage(); }); }
        }, Util.nonCriticalIoPool()); } }
        // After the server confirms this client's upload, the source file is copied into the cache
        // and hashed, so the song need not be downloaded back. The future goes into `validating`
        // so that `ensure` waits on it.
        case MediaPacket.IMPORTED -> { if (VideoFiles.extension(m.text()).equals("mp4")) videos.add(m.id()); if (upload != null && upload.id.equals(m.id())) { Upload u = upload; upload = null; u.in.close(); batchResult(true); Object current = connection; CompletableFuture<Boolean> copied = CompletableFuture.supplyAsync(() -> {
            try {
                Path temp = cache().resolve(u.id + ".local.tmp"); Files.copy(u.path, temp, StandardCopyOption.REPLACE_EXISTING);
                if (!Mp3Info.hash(temp).equals(u.id)) { Files.deleteIfExists(temp); return false; }
                Files.move(temp, file(u.id), StandardCopyOption.REPLACE_EXISTING); return true;
            } catch (IOException exception) { return false; }
        }, Util.nonCriticalIoPool());
            validating.put(u.id, copied);
            copied.thenAccept(ok -> Minecraft.getInstance().execute(() -> { if (ok && connection == current) { valid.add(u.id); requested.remove(u.id); ensure(u.id); } })); }
            // Requests a fresh catalog page set for the desk so the new song appears.
            status = "Import fertig; Songshow wird vorbereitet: " + m.text(); library(m.desk()); }
        // Cleans up whichever upload or download matches the failed id, and blocks requests for
        // that id for 30 seconds.
        case MediaPacket.ERROR -> { status = m.text(); if (upload != null && upload.id.equals(m.id())) { String failedTitle = upload.title; upload.in.close(); upload = null; batchResult(false); status = "Import fehlgeschlagen: " + failedTitle + " / " + m.text(); recordError(status); } if (download != null && download.id.equals(m.id())) { download.out.close(); download = null; } requested.remove(m.id()); retryAfter.put(m.id(), System.currentTimeMillis() + 30_000); }
        // Offset 0 starts a fresh map, while other offsets merge into the existing statuses; an
        // immutable copy is then published.
        case MediaPacket.SHOW_STATUS -> { JsonObject json = MediaLibrary.JSON.fromJson(m.text(), JsonObject.class); HashMap<String, String> statuses = m.offset() == 0 ? new HashMap<>() : new HashMap<>(songShows); for (Map.Entry<String, JsonElement> entry : json.entrySet()) statuses.put(entry.getKey(), entry.getValue().getAsString()); songShows = Map.copyOf(statuses); }
        case MediaPacket.PREFETCH -> { if (Mp3Info.validId(m.id())) prefetch.add(m.id()); }
        case MediaPacket.ADMIN_OPEN -> Minecraft.getInstance().gui.setScreen(new AnalysisScreen(m.desk()));
        case MediaPacket.ADMIN_STATUS -> { if (AnalysisScreen.current != null && AnalysisScreen.current.pos.equals(m.desk())) AnalysisScreen.current.accept(MediaLibrary.JSON.fromJson(m.text(), AnalysisMonitor.Page.class)); }
        case MediaPacket.ADMIN_BATCH_RESULT -> { if (AnalysisScreen.current != null && AnalysisScreen.current.pos.equals(m.desk())) AnalysisScreen.current.acceptBatch(MediaLibrary.JSON.fromJson(m.text(), PreparedSongs.Batch.class)); }
        default -> { }
    } } catch (Exception exception) { status = "MP3-Fehler: " + exception.getMessage(); } }
    /**
     * `Math.max` avoids division by zero, so a total of 0 gives 0 %.
     */
    private static int percent(long n, long total) { return (int) (n * 100 / Math.max(1, total)); }
    public static void tick(ClientTickEvent.Post e) {
        // On any connection change, pending work is invalidated and transfer, catalog and show
        // state are reset, and open streams are closed. `valid`, `videos` and the error list are
        // kept.
        Minecraft mc = Minecraft.getInstance(); if (connection != mc.getConnection()) { importGeneration++; duplicatePending = null; connection = mc.getConnection(); announced.clear(); verifyingDownloads.clear(); prefetch.clear(); requested.clear(); validating.clear(); retryAfter.clear(); importing = false; cancelBatch(); batchTotal = 0; catalog = List.of(); catalogKnown = false; catalogPages.clear(); songShows = Map.of(); activeRequest = ""; try { if (upload != null) upload.in.close(); if (download != null) download.out.close(); } catch (IOException ignored) {} upload = null; download = null; }
        if (connection == null) return; prefetch.removeIf(MediaClient::ensure);
        // The next queued batch file starts only when no upload, hash job or duplicate question is
        // active.
        if (upload == null && !importing && duplicatePending == null && !importQueue.isEmpty()) beginImport(batchDesk, importQueue.removeFirst());
        // Any I/O failure here aborts the upload and drops the rest of the batch.
        try {
            // at most four chunks per tick, and only while less than 384 KiB are unacknowledged
            if (upload != null && upload.accepted) for (int n = 0; n < 4 && upload.sent - upload.ack < 393216L && upload.sent < upload.size; n++) { byte[] bytes = upload.in.readNBytes((int) Math.min(MediaPacket.CHUNK, upload.size - upload.sent)); if (bytes.length == 0) throw new IOException("Importdatei waehrend Upload geaendert."); send(new MediaPacket(MediaPacket.UPLOAD_CHUNK, upload.desk, upload.id, "", upload.size, upload.sent, bytes)); upload.sent += bytes.length; }
            // Only one download runs at a time. A new request goes out when none is active or the
            // last requested id is no longer wanted, and the id is taken in `HashSet` iteration
            // order.
            if (download == null && (activeRequest.isEmpty() || !requested.contains(activeRequest))) { activeRequest = requested.stream().findFirst().orElse(""); if (!activeRequest.isEmpty()) send(MediaPacket.message(MediaPacket.DOWNLOAD, BlockPos.ZERO, activeRequest, "", 0, 0)); }
        } catch (IOException exception) { status = exception.getMessage(); try { if (upload != null) upload.in.close(); } catch (IOException ignored) {} upload = null; batchResult(false); cancelBatch(); }
    }

    /**
     * Holds an open stream on the source file. `sent` counts bytes read and sent and `ack` counts
     * bytes the server confirmed; their difference is the window that `tick` limits.
     */
    private static final class Upload { final BlockPos desk; final Path path; final String id; final String title; final long size; InputStream in; long sent; long ack; boolean accepted; Upload(BlockPos desk, Path path, String id, String title, long size) throws IOException { this.desk = desk; this.path = path; this.id = id; this.title = title; this.size = size; in = Files.newInputStream(path); } }
    /**
     * Writes into an `id.part` file in the cache; it is moved to the final name only after its
     * hash matches the id.
     */
    private static final class Download { final String id; final long size; final Path temp; final OutputStream out; long received; Download(String id, long size) throws IOException { this.id = id; this.size = size; temp = cache().resolve(id + ".part"); out = Files.newOutputStream(temp); } }
}
