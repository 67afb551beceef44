/*
 * Runs the client side of video transfers with the server over VideoPacket messages. handle
 * dispatches incoming packets: it assembles catalog pages, tracks upload acknowledgements, and
 * writes downloads to a .part cache file that is then hashed off-thread and moved into place. It
 * also handles import completion, errors and opening the desk screen. On each client tick, tick
 * wipes all static state when the connection changes, sends upload chunks within a 192 KiB
 * unacknowledged window, and requests the next queued download whose retry time has passed.
 * Results of the async verification are applied on the client thread only while generation is
 * unchanged.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.MediaLibrary;
import de.dallelia.clublights.Mp3Info;
import de.dallelia.clublights.VideoEntity;
import de.dallelia.clublights.VideoFiles;
import de.dallelia.clublights.VideoPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

public final class VideoClient {
    /**
     * The id is the file's hash. sent counts bytes read and sent, and ack is the offset the server
     * last confirmed. Chunks go out only after the first UPLOAD_ACK sets accepted.
     */
    private static final class Upload {
        final BlockPos desk; final Path file; final String id, title; final long size;
        final InputStream in; long sent, ack; boolean accepted;
        Upload(BlockPos d, Path p) throws IOException {
            desk = d; file = p; id = Mp3Info.hash(p);
            title = p.getFileName().toString(); size = Files.size(p);
            // Empty files and files over MAX_BYTES are rejected before the stream is opened.
            if (size < 1 || size > VideoPacket.MAX_BYTES) throw new IOException("video.error.size");
            in = Files.newInputStream(p);
        }
    }
    /**
     * Streams bytes into <id>.part in the cache directory; received counts the bytes written so
     * far.
     */
    private static final class Download {
        final VideoFiles.Entry entry; final Path temp; final OutputStream out; long received;
        Download(VideoFiles.Entry entry) throws IOException {
            this.entry = entry;
            temp = cache().resolve(entry.id() + ".part");
            out = Files.newOutputStream(temp);
        }
    }

    private static final Map<String, Long> showing = new HashMap<>();
    public static void showing(String id) { showing.put(id, System.currentTimeMillis()); }
    /**
     * True once a frame exists or more than 1500 ms have passed since showing(id). An id never
     * shown defaults to 0, so the elapsed time is huge and the result is true.
     */
    public static boolean pictureReady(String id) {
        return System.currentTimeMillis() - showing.getOrDefault(id, 0L) > 1500
            || VideoTextures.hasFrame(id);
    }

    public static String status = "";
    public static List<VideoFiles.Entry> catalog = List.of();
    private static final Map<String, VideoFiles.Entry> entries = new HashMap<>();
    /**
     * valid holds ids whose download passed hash verification. requests is the download queue in
     * insertion order.
     */
    private static final Set<String> valid = new HashSet<>(), requests = new LinkedHashSet<>();
    private static final Map<String, Long> retry = new HashMap<>();
    private static Object connection; private static Upload upload; private static Download download; private static boolean hashing;
    /**
     * Incremented on every connection change; async verification captures it so results from an
     * earlier connection are dropped.
     */
    private static long generation;
    private static final ArrayList<VideoFiles.Entry> pages = new ArrayList<>();
    private static final Set<String> verifyingDownloads = new HashSet<>();
    /**
     * Id of the DOWNLOAD request in flight, or empty when none is in flight.
     */
    private static String requesting = "";

    public static Path imports() {
        Path path = FMLPaths.GAMEDIR.get().resolve("clublights/video");
        try { Files.createDirectories(path); } catch (IOException ex) { status = ex.getMessage(); }
        return path;
    }

    private static Path cache() throws IOException {
        Path path = FMLPaths.GAMEDIR.get().resolve("clublights/video-cache");
        Files.createDirectories(path);
        return path;
    }

    /**
     * The id is validated before any path is built from it. The MediaClient file is used when that
     * client reports the id as a video that is available; otherwise the cache path <id>.media is
     * used.
     */
    public static Path file(String id) throws IOException {
        if (!Mp3Info.validId(id)) throw new IOException("video.error.id");
        return MediaClient.video(id) && MediaClient.available(id)
            ? MediaClient.file(id)
            : cache().resolve(id + ".media");
    }

    public static List<Path> localFiles() { return List.of(); }
    public static void send(VideoPacket m) { ClientPacketDistributor.sendToServer(m); }
    public static void list(BlockPos pos) { send(VideoPacket.message(VideoPacket.LIST, pos, "", "", 0, 0)); }
    public static void control(BlockPos pos, int action, String id, String text, long value) {
        send(VideoPacket.message(VideoPacket.CONTROL, pos, id, text, action, value));
    }
    public static boolean busy() { return upload != null || hashing; }

    public static void importFile(BlockPos desk, Path path) { status = "video.coming_soon"; }
    public static VideoFiles.Entry metadata(String id) { return entries.get(id); }
    public static boolean ensure(String id) { return false; }

    public static void register(RegisterClientPayloadHandlersEvent e) {
        // Any exception from handle becomes status, so IOException messages here are translation
        // keys such as video.error.download.
        e.register(VideoPacket.TYPE, (payload, context) -> {
            try { handle(payload); } catch (Exception ex) { status = ex.getMessage(); }
        });
    }

    private static void handle(VideoPacket m) throws IOException {
        switch (m.kind()) {
            // catalog page
            case VideoPacket.CATALOG -> {
                VideoFiles.Entry[] list = MediaLibrary.JSON.fromJson(m.text(), VideoFiles.Entry[].class);
                // Offset 0 restarts assembly. Each later page must start exactly at the count
                // collected so far: after two pages of 10 entries, the next page needs offset 20.
                // A duplicated or out-of-order page sets an error status and is dropped.
                if (m.offset() == 0) pages.clear();
                if (m.offset() != pages.size()) { status = "video.error.catalog"; return; }
                if (list != null) pages.addAll(List.of(list));
                // The catalog is published only once the count reaches total. entries is not
                // cleared here, so ids from earlier catalogs remain resolvable.
                if (pages.size() == m.total()) {
                    catalog = List.copyOf(pages);
                    for (VideoFiles.Entry item : catalog) entries.put(item.id(), item);
                }
            }
            // upload acknowledged
            case VideoPacket.UPLOAD_ACK -> { if (upload != null && upload.id.equals(m.id())) { upload.accepted = true; upload.ack = m.offset(); status = "Upload " + upload.ack * 100 / Math.max(1, upload.size) + " %"; } }
            // download start; offset 1 means the media is served by MediaClient instead
            case VideoPacket.DOWNLOAD_BEGIN -> {
                VideoFiles.Entry entry = MediaLibrary.JSON.fromJson(m.text(), VideoFiles.Entry.class);
                // The header must describe the same id and byte count as the packet, stay within
                // 1..MAX_BYTES, and use a valid id and extension before any file is opened.
                if (entry == null || !entry.id().equals(m.id()) || entry.bytes() != m.total()
                    || m.total() < 1 || m.total() > VideoPacket.MAX_BYTES || !Mp3Info.validId(m.id())
                    || !VideoFiles.validExtension(entry.extension())) throw new IOException("video.error.download");
                if (download != null) download.out.close();
                entries.put(entry.id(), entry);
                // With offset 1, MediaClient takes over. The id leaves the queue and requesting is
                // cleared so tick can request the next id.
                if (m.offset() == 1) {
                    MediaClient.markVideo(entry.id());
                    requests.remove(entry.id());
                    requesting = "";
                    MediaClient.ensure(entry.id());
                    return;
                }
                download = new Download(entry);
            }
            // download chunk
            case VideoPacket.DOWNLOAD_CHUNK -> {
                if (download == null || !download.entry.id().equals(m.id())) return;
                Download d = download;
                // Mp3Info.validChunk checks the chunk's offset and length against the bytes
                // received and the total size; a rejected chunk aborts through status.
                if (!Mp3Info.validChunk(d.received, d.entry.bytes(), m.offset(), m.bytes().length)) throw new IOException("video.error.order");
                d.out.write(m.bytes()); d.received += m.bytes().length;
                // Each chunk is acknowledged with the total size and the running received count.
                send(VideoPacket.message(VideoPacket.DOWNLOAD_ACK, BlockPos.ZERO, m.id(), "", d.entry.bytes(), d.received));
                status = "Download " + d.received * 100 / Math.max(1, d.entry.bytes()) + " %";
                if (d.received == d.entry.bytes()) {
                    d.out.close(); download = null;
                    verifyingDownloads.add(d.entry.id());
                    // Blocks re-requesting this id for 30 s; success removes the entry, failure
                    // leaves it in place.
                    retry.put(m.id(), System.currentTimeMillis() + 30_000L);
                    long request = generation;
                    CompletableFuture.runAsync(() -> {
                        try {
                            // The id is the content hash, so a mismatch means the bytes are not
                            // the requested media.
                            if (!Mp3Info.hash(d.temp).equals(d.entry.id())) throw new IOException("video.error.checksum");
                            Files.move(d.temp, file(d.entry.id()), StandardCopyOption.REPLACE_EXISTING);
                            // Static state is changed only on the client thread, and only if no
                            // reconnect happened during hashing.
                            Minecraft.getInstance().execute(() -> {
                                if (request != generation) return;
                                verifyingDownloads.remove(d.entry.id());
                                valid.add(d.entry.id()); requests.remove(d.entry.id());
                                retry.remove(d.entry.id());
                                status = "video.download_done";
                            });
                        } catch (IOException ex) {
                            Minecraft.getInstance().execute(() -> {
                                if (request == generation) { verifyingDownloads.remove(d.entry.id()); requests.remove(d.entry.id()); status = ex.getMessage(); }
                            });
                        }
                    }, Util.nonCriticalIoPool());
                }
            }
            // import finished
            case VideoPacket.IMPORTED -> {
                // The upload is finished; closing its stream and listing the desk again refresh
                // the catalog.
                if (upload != null && upload.id.equals(m.id())) { upload.in.close(); upload = null; }
                status = "video.import_done"; list(m.desk());
            }
            // error
            case VideoPacket.ERROR -> { status = m.text(); retry.put(m.id(), System.currentTimeMillis() + 30_000L); requests.remove(m.id()); if (upload != null && upload.id.equals(m.id())) { upload.in.close(); upload = null; } if (download != null && download.entry.id().equals(m.id())) { download.out.close(); download = null; } }
            // open desk screen
            case VideoPacket.OPEN -> {
                Minecraft mc = Minecraft.getInstance();
                // The screen opens only if the block entity at the desk position is a VideoEntity.
                if (mc.level != null && mc.level.getBlockEntity(m.desk()) instanceof VideoEntity v)
                    mc.gui.setScreen(new VideoScreen(v));
            }
            default -> {}
        }
    }

    /**
     * Returns the active download's percentage, 100 while any download is being verified, 0 while
     * ids are queued, and -1 when idle. For example, 3 MB received of 12 MB gives 25.
     */
    public static int downloadProgress() {
        return download != null ? (int)(download.received * 100 / Math.max(1, download.entry.bytes()))
            : !verifyingDownloads.isEmpty() ? 100 : !requests.isEmpty() ? 0 : -1;
    }
    public static boolean verifyingDownload() { return !verifyingDownloads.isEmpty(); }

    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // The comparison is by identity, so disconnecting (null) and joining a new server both
        // reset everything.
        if (connection != mc.getConnection()) {
            generation++;
            connection = mc.getConnection();
            catalog = List.of(); pages.clear(); showing.clear(); entries.clear(); valid.clear(); verifyingDownloads.clear();
            requests.clear(); retry.clear(); requesting = ""; hashing = false;
            // Close failures are ignored because the transfers are discarded anyway.
            try { if (upload != null) upload.in.close(); if (download != null) download.out.close(); } catch (IOException ignored) {}
            upload = null; download = null;
            VideoTextures.reset();
        }
        if (connection == null) return;
        try {
            if (upload != null && upload.accepted) {
                // At most two chunks per tick, and only while sent minus ack stays under 196608
                // bytes: with 200000 sent and 0 acknowledged, sending pauses until an ack arrives.
                for (int i = 0; i < 2 && upload.sent - upload.ack < 192 * 1024 && upload.sent < upload.size; i++) {
                    // The final chunk is shorter, limited to the bytes still remaining.
                    byte[] data = upload.in.readNBytes((int)Math.min(VideoPacket.CHUNK, upload.size - upload.sent));
                    // An empty read before size is reached means the file ended early.
                    if (data.length == 0) throw new IOException("video.error.upload");
                    send(new VideoPacket(VideoPacket.UPLOAD_CHUNK, upload.desk, upload.id, "", upload.size, upload.sent, data));
                    upload.sent += data.length;
                }
            }
            // A new request goes out only when no download is streaming and the previous request
            // has left the queue.
            if (download == null && (requesting.isEmpty() || !requests.contains(requesting))) {
                // Picks the first queued id whose retry time has passed; ids with no retry entry
                // default to 0 and are eligible at once.
                requesting = requests.stream().filter(id -> retry.getOrDefault(id, 0L) <= System.currentTimeMillis()).findFirst().orElse("");
                if (!requesting.isEmpty()) send(VideoPacket.message(VideoPacket.DOWNLOAD, BlockPos.ZERO, requesting, "", 0, 0));
            }
        } catch (IOException ex) {
            status = ex.getMessage();
            if (upload != null) try { upload.in.close(); } catch (IOException ignored) {}
            upload = null;
        }
        VideoTextures.expire();
        DownloadOverlay.tick();
    }
}
