/*
 * Holds one video state object per running server: a disk library under the world folder, a cache
 * of MP4 entries borrowed from the music library, and per-player upload, download and poll
 * records. `handle` currently acts only on `CONTROL` packets, passing them to a desk within reach,
 * and throws "video.coming_soon" for every other kind. `tick`, run once per server tick from the
 * overworld, streams chunks for records in `downloads` under a shared transfer budget and an
 * unacknowledged-data window, and drops idle uploads. `logout` and `stop` close streams and delete
 * partial upload files.
 */
package de.dallelia.clublights;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class VideoServer {
  /**
   * Weak keys let a server that was never stopped be collected. `stop` removes the entry
   * explicitly.
   */
  private static final Map<MinecraftServer, VideoServer> ALL = new WeakHashMap<>();
  private final MinecraftServer server;
  public final VideoFiles library;
  /**
   * Caches only successful lookups of MP4 songs, so ids that are missing or not MP4 are looked up
   * again on each call.
   */
  private final Map<String, VideoFiles.Entry> references = new HashMap<>();
  private final Map<UUID, Upload> uploads = new HashMap<>();
  private final Map<UUID, Download> downloads = new LinkedHashMap<>();
  /**
   * Game time of each player's last accepted `LIST`, used to throttle catalog requests.
   */
  private final Map<UUID, Long> polls = new HashMap<>();

  private static final class Upload {
    final VideoPacket request; final Path path; final OutputStream out;
    /**
     * `checking` is set once every byte has arrived and the background install owns the file. From
     * then on `abort` and the idle timeout leave it alone.
     */
    long received, seen; boolean checking;
    Upload(VideoPacket m, Path p, long now) throws IOException {
      request = m; path = p; out = Files.newOutputStream(p); seen = now;
    }
  }

  private static final class Download {
    /**
     * `sent` counts bytes queued to the client and `ack` the highest offset the client confirmed.
     * Their difference is the in-flight window that `tick` limits.
     */
    final VideoFiles.Entry entry; final AsyncFileChunks in; long sent, ack;
    Download(VideoFiles.Entry e, Path p) throws IOException { entry = e; in = new AsyncFileChunks(p); }
  }

  private VideoServer(MinecraftServer s) throws IOException {
    server = s;
    library = new VideoFiles(s.getWorldPath(LevelResource.ROOT).resolve("clublights/video"));
  }

  public static VideoServer get(MinecraftServer s) {
    // `computeIfAbsent` is not synchronized, so this is meant for the server thread. A failure to
    // create the library folder is rethrown unchecked.
    return ALL.computeIfAbsent(s, k -> { try { return new VideoServer(k); } catch (IOException ex) { throw new IllegalArgumentException(ex); } });
  }

  /**
   * Entries in the mod's own library take precedence over music-library songs with the same id. A
   * song's length in ticks is divided by 20 ticks per second, so 1,200 ticks becomes 60.0 s. Its
   * size is recorded as 0×0 because the MP4 is not probed here.
   */
  public VideoFiles.Entry reference(String id) {
    if (!Mp3Info.validId(id)) return null;
    VideoFiles.Entry own = library.find(id);
    if (own != null) return own;
    if (references.containsKey(id)) return references.get(id);
    VideoFiles.Entry found = null;
    try {
      MediaLibrary.Song song = MediaServer.get(server).library().require(id);
      if (VideoFiles.extension(song.title()).equals("mp4"))
        found = new VideoFiles.Entry(id, AnalysisMonitor.title(song.title()), "mp4", song.bytes(),
            song.ticks() / 20.0, 0, 0);
    } catch (IllegalArgumentException ignored) {}
    if (found != null) references.put(id, found);
    return found;
  }

  public boolean musicVideo(String id) {
    try { return VideoFiles.extension(MediaServer.get(server).library().require(id).title()).equals("mp4");
    } catch (IllegalArgumentException e) { return false; }
  }
  public Path file(String id) {
    // Resolves an id against the own library first and otherwise asks the music library for its
    // path.
    return library.find(id) != null ? library.file(id) : MediaServer.get(server).library().file(id);
  }
  private static void send(ServerPlayer p, VideoPacket m) {
    PacketDistributor.sendToPlayer(p, m);
  }

  /**
   * Returns the desk only if the player is not spectating, the chunk is loaded, the block centre
   * is within 8 blocks (squared distance 64), and the entity's kind is nonzero. Otherwise it
   * returns null.
   */
  public static VideoEntity at(ServerPlayer p, BlockPos pos) {
    return !p.isSpectator() && p.level().hasChunkAt(pos) &&
        p.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) <= 64 &&
        p.level().getBlockEntity(pos) instanceof VideoEntity v && v.kind() != 0 ? v : null;
  }

  public void handle(ServerPlayer p, VideoPacket m) throws IOException {
    if (m.kind() != VideoPacket.CONTROL) throw new IOException("video.coming_soon");
    // Overworld game time is the single clock used for polls, upload idleness and the transfer
    // budget.
    long now = server.overworld().getGameTime();
    if (m.kind() == VideoPacket.CONTROL) {
      VideoEntity v = at(p, m.desk());
      if (v != null) v.control((int) m.total(), m.id(), m.text(), m.offset());
      return;
    }
    if (m.kind() == VideoPacket.LIST) {
      // The default of -100 lets a player's first request through. After that, requests less than
      // 10 ticks apart are dropped silently.
      if (at(p, m.desk()) == null || now - polls.getOrDefault(p.getUUID(), -100L) < 10) return;
      polls.put(p.getUUID(), now);
      LinkedHashMap<String, VideoFiles.Entry> entries = new LinkedHashMap<>();
      for (VideoFiles.Entry entry : library.list()) entries.put(entry.id(), entry);
      for (MediaLibrary.Song song : MediaServer.get(server).library().list()) {
        VideoFiles.Entry entry = reference(song.id());
        if (entry != null) entries.putIfAbsent(entry.id(), entry);
      }
      // Own-library entries are inserted first, and `putIfAbsent` keeps them when a song shares
      // their id. The merged list is sorted by title, ignoring case.
      List<VideoFiles.Entry> list = entries.values().stream()
          .sorted(Comparator.comparing(VideoFiles.Entry::title, String.CASE_INSENSITIVE_ORDER)).toList();
      if (list.isEmpty()) send(p, VideoPacket.message(VideoPacket.CATALOG, m.desk(), "", "[]", 0, 0));
      // Sent in pages of 48, each carrying the full count in `total` and its start index in
      // `offset`. For 100 entries, pages start at 0, 48 and 96, the last holding 4. An empty
      // catalog still sends one "[]" page, so the client gets a reply.
      for (int i = 0; i < list.size(); i += 48) send(p, VideoPacket.message(VideoPacket.CATALOG,
          m.desk(), "", MediaLibrary.JSON.toJson(list.subList(i, Math.min(i + 48, list.size()))), list.size(), i));
      return;
    }
    if (m.kind() == VideoPacket.UPLOAD) {
      VideoEntity v = at(p, m.desk());
      if (v == null || v.kind() != 2) throw new IOException("video.error.near_desk");
      if (!server.isSingleplayer() && !MediaServer.operator(p))
        throw new IOException("video.error.op");
      if (!Mp3Info.validId(m.id()) || m.total() < 1 || m.total() > VideoPacket.MAX_BYTES ||
          !VideoFiles.validExtension(VideoFiles.extension(m.text())) || m.text().length() > 512)
        throw new IOException("video.error.format");
      // Each player may have one upload in progress. An id that already resolves is reported as
      // imported without taking any bytes.
      if (uploads.containsKey(p.getUUID())) throw new IOException("video.error.busy");
      VideoFiles.Entry existing = reference(m.id());
      if (existing != null) {
        send(p, VideoPacket.message(VideoPacket.IMPORTED, m.desk(), m.id(), existing.title(), existing.bytes(), 0));
        return;
      }
      // Space for the declared size is checked before the temporary file is opened. The file name
      // contains the player's UUID, so concurrent uploads from different players never share a
      // file.
      library.capacity(m.total());
      Upload u = new Upload(m, library.root().resolve("upload-" + p.getUUID() + ".tmp"), now);
      uploads.put(p.getUUID(), u);
      send(p, VideoPacket.message(VideoPacket.UPLOAD_ACK, m.desk(), m.id(), "", m.total(), 0));
      return;
    }
    if (m.kind() == VideoPacket.UPLOAD_CHUNK) {
      Upload u = uploads.get(p.getUUID());
      // Chunks that arrive during checking, or that belong to another id, are ignored rather than
      // treated as errors.
      if (u == null || u.checking || !u.request.id().equals(m.id())) return;
      if (!Mp3Info.validChunk(u.received, u.request.total(), m.offset(), m.bytes().length)) {
        abort(p.getUUID()); throw new IOException("video.error.order");
      }
      u.out.write(m.bytes()); u.received += m.bytes().length; u.seen = now;
      // Every accepted chunk is acknowledged with the running byte count.
      send(p, VideoPacket.message(VideoPacket.UPLOAD_ACK, u.request.desk(), m.id(), "", u.request.total(), u.received));
      if (u.received == u.request.total()) {
        u.out.close(); u.checking = true;
        // The install runs on the non-critical IO pool. Its result is handled back on the server
        // thread through `server.execute`, so the maps are only changed from that thread.
        CompletableFuture.supplyAsync(() -> {
          try { return library.install(u.path, u.request.id(), u.request.text(), u.request.total()); }
          catch (IOException ex) { throw new CompletionException(ex); }
        }, Util.nonCriticalIoPool()).whenComplete((entry, error) -> server.execute(() -> {
          // Two-argument remove clears the record only if it still maps to this upload.
          uploads.remove(p.getUUID(), u);
          if (error != null) {
            try { Files.deleteIfExists(u.path); } catch (IOException ignored) {}
            send(p, VideoPacket.message(VideoPacket.ERROR, u.request.desk(), u.request.id(),
                error.getCause().getMessage(), 0, 0));
          } else {
            // Clearing the poll time lets the client's next `LIST` through at once, so the new
            // entry appears.
            polls.remove(p.getUUID());
            send(p, VideoPacket.message(VideoPacket.IMPORTED, u.request.desk(),
                entry.id(), entry.title(), entry.bytes(), 0));
          }
        }));
      }
      return;
    }
    if (m.kind() == VideoPacket.DOWNLOAD_ACK) {
      Download d = downloads.get(p.getUUID());
      // An acknowledgement is accepted only if it does not move backward and does not pass the
      // bytes already sent.
      if (d != null && d.entry.id().equals(m.id()) && m.offset() >= d.ack && m.offset() <= d.sent)
        d.ack = m.offset();
      return;
    }
    if (m.kind() == VideoPacket.DOWNLOAD) {
      VideoFiles.Entry entry = reference(m.id());
      if (entry == null) throw new IOException("video.error.id");
      // MP4s from the music library get no `Download` record. `offset` 1 in `DOWNLOAD_BEGIN` marks
      // them, and own-library files use 0.
      if (musicVideo(entry.id())) {
        send(p, VideoPacket.message(VideoPacket.DOWNLOAD_BEGIN, m.desk(), entry.id(),
            MediaLibrary.JSON.toJson(entry), entry.bytes(), 1));
        return;
      }
      Download old = downloads.get(p.getUUID());
      if (old != null) {
        // A repeated request for the same id keeps the running transfer. A different id closes the
        // old stream before it is replaced.
        if (old.entry.id().equals(m.id())) return;
        old.in.close();
      }
      Download d = new Download(entry, file(entry.id()));
      downloads.put(p.getUUID(), d);
      send(p, VideoPacket.message(VideoPacket.DOWNLOAD_BEGIN, m.desk(), entry.id(),
          MediaLibrary.JSON.toJson(entry), entry.bytes(), 0));
    }
  }

  private void abort(UUID id) {
    Upload u = uploads.get(id);
    // Uploads in checking are skipped because the background install still uses the file.
    if (u == null || u.checking) return;
    uploads.remove(id);
    try { u.out.close(); Files.deleteIfExists(u.path); } catch (IOException ignored) {}
  }

  public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
    if (e.getEntity() instanceof ServerPlayer p) {
      VideoServer s = ALL.get(p.level().getServer());
      if (s != null) {
        s.abort(p.getUUID());
        s.polls.remove(p.getUUID());
        Download d = s.downloads.remove(p.getUUID());
        if (d != null) try { d.in.close(); } catch (IOException ignored) {}
      }
    }
  }

  public static void stop(ServerStoppingEvent e) {
    VideoServer s = ALL.remove(e.getServer());
    if (s != null) {
      for (UUID id : new ArrayList<>(s.uploads.keySet())) s.abort(id);
      for (Download d : s.downloads.values()) try { d.in.close(); } catch (IOException ignored) {}
    }
  }

  public static void tick(LevelTickEvent.Post e) {
    // Only the overworld's post-tick continues, so this body runs once per server tick.
    if (!(e.getLevel() instanceof ServerLevel l) || l != l.getServer().overworld()) return;
    VideoServer s = ALL.get(l.getServer());
    if (s == null) return;
    MediaTransferBudget budget = MediaTransferBudget.get(l.getServer());
    // `downloads` keeps insertion order, so older transfers draw on the shared budget first each
    // tick.
    Iterator<Map.Entry<UUID, Download>> it = s.downloads.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<UUID, Download> entry = it.next();
      ServerPlayer player = s.server.getPlayerList().getPlayer(entry.getKey());
      Download d = entry.getValue();
      try {
        if (player == null) { d.in.close(); it.remove(); continue; }
        // Each download sends at most 2 chunks per tick, and only while the budget allows, under
        // 192 KiB (8 full chunks) are unacknowledged, and bytes remain. A 60,000-byte file goes
        // out as 24,576, 24,576 and 10,848 bytes.
        for (int i = 0; i < 2 &&
                        budget.available(l.getGameTime(), player.getUUID()) && d.sent - d.ack < 192L * 1024L &&
                        d.sent < d.entry.bytes(); i++) {
          byte[] data = d.in.poll(d.sent, (int) Math.min(VideoPacket.CHUNK, d.entry.bytes() - d.sent));
          // Null means the async read has not finished yet, so sending resumes on a later tick. An
          // empty array is treated as a read failure.
          if (data == null) break;
          budget.sent(l.getGameTime(), player.getUUID());
          if (data.length == 0) throw new IOException("video.error.download");
          send(player, new VideoPacket(VideoPacket.DOWNLOAD_CHUNK, BlockPos.ZERO, d.entry.id(), "",
              d.entry.bytes(), d.sent, data));
          d.sent += data.length;
        }
        // Fully sent transfers are closed and removed without waiting for the final
        // acknowledgement.
        if (d.sent == d.entry.bytes()) { d.in.close(); it.remove(); }
      } catch (IOException ex) {
        if (player != null) send(player, VideoPacket.message(VideoPacket.ERROR, BlockPos.ZERO, d.entry.id(),
            "video.error.download", 0, 0));
        try { d.in.close(); } catch (IOException ignored) {}
        it.remove();
      }
    }
    for (Upload u : new ArrayList<>(s.uploads.values()))
      if (!u.checking && l.getGameTime() - u.seen > 5 * 60 * 20) {
        s.abort(s.uploads.entrySet().stream().filter(x -> x.getValue() == u)
            .map(Map.Entry::getKey).findFirst().orElse(new UUID(0, 0)));
      }
  }
}
