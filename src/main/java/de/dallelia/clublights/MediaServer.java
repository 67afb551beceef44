/*
 * Keeps one instance per running server that moves MP3 songs between players and the music
 * library. Client packets are dispatched by kind in handle. Uploads are written chunk by chunk to
 * a temp file, installed on an IO pool, and reported back through server.execute. Downloads are
 * streamed from the overworld tick with a shared per-tick budget and acknowledgement backpressure.
 * Per-player maps (uploads, downloads, ready sets, import sessions, poll times) are cleared on
 * logout, and stopping closes analysis and open streams. Monitor and desk checks gate most
 * requests by rights, distance and block.
 */
package de.dallelia.clublights;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class MediaServer {
 /**
  * Weak keys tie each instance to its server. stopping removes the entry explicitly, so a
  * restarted server builds fresh state.
  */
 private static final Map<MinecraftServer,MediaServer> SERVERS=new WeakHashMap<>();
 private final MediaLibrary library;
 private final PreparedSongs prepared;
 private final Map<UUID,Upload> uploads=new HashMap<>();
 /**
  * Insertion order makes tick serve earlier downloads first under the shared budget. A new
  * DOWNLOAD removes the old entry before putting, so it moves to the end.
  */
 private final Map<UUID,Download> downloads=new LinkedHashMap<>();
 /**
  * Song ids each player has reported as READY. Only added to here and dropped on logout.
  */
 private final Map<UUID,Set<String>> ready=new HashMap<>();
 /**
  * Desk where each player last started an import. It lets later UPLOAD packets name that desk
  * while the player stands away from it.
  */
 private final Map<UUID,BlockPos> importSessions=new HashMap<>();
 /**
  * Failed imports shown on the monitor. Insertion order lets the upload callback evict the oldest
  * once there are more than 64.
  */
 private final Map<String,AnalysisMonitor.Row> importErrors=new LinkedHashMap<>();
 /**
  * Game time of each player's last accepted monitor request. monitor drops requests within 10
  * ticks of it, and the -100 default lets the first one through.
  */
 private final Map<UUID,Long> monitorPoll=new HashMap<>();
 /**
  * Same throttle for re-analyse-all, with a 40 tick gap.
  */
 private final Map<UUID,Long> bulkPoll=new HashMap<>();
 /**
  * Songs live under the world folder in clublights/music. PreparedSongs is rooted in the same
  * directory.
  */
 private MediaServer(MinecraftServer server) throws IOException {library=new MediaLibrary(server.getWorldPath(LevelResource.ROOT).resolve("clublights/music"));prepared=new PreparedSongs(library.root());}
 /**
  * The IOException from construction is wrapped so it can leave computeIfAbsent. It is rethrown as
  * IllegalArgumentException carrying only the message, which the packet handler in register turns
  * into an ERROR packet.
  */
 public static MediaServer get(MinecraftServer server){try{return SERVERS.computeIfAbsent(server,value->{try{return new MediaServer(value);}catch(IOException problem){throw new UncheckedIOException(problem);}});}catch(UncheckedIOException problem){throw new IllegalArgumentException(problem.getMessage());}}
 public MediaLibrary library(){return library;} public long analysisGeneration(String id){return prepared.generation(id);}
 public int analysisParallel(){return prepared.parallel();} public void analysisParallel(int count) throws IOException{prepared.parallel(count);}
 /**
  * Operator here means the gamemaster permission level on the player's command source.
  */
 public static boolean operator(ServerPlayer p){return Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(p.createCommandSourceStack());}
 /**
  * Requires operator rights, a non-spectator, a loaded chunk, the analysis monitor block at pos,
  * and a squared distance to the block centre of at most 64, i.e. within 8 blocks.
  */
 static boolean atMonitor(ServerPlayer p,BlockPos pos){return operator(p)&&!p.isSpectator()&&p.level().hasChunkAt(pos)&&p.distanceToSqr(pos.getX()+.5,pos.getY()+.5,pos.getZ()+.5)<=64&&p.level().getBlockState(pos).is(ClubLights.ANALYSIS_MONITOR.get());}
 public void openMonitor(ServerPlayer p,BlockPos pos){if(atMonitor(p,pos))send(p,MediaPacket.message(MediaPacket.ADMIN_OPEN,pos,"","",0,0));}
 /**
  * The instance is removed first, so later ticks and logouts find nothing. Unlike abort, uploads
  * still verifying also have their stream closed and temp file deleted here.
  */
 public static void stopping(ServerStoppingEvent e){var media=SERVERS.remove(e.getServer());if(media==null)return;media.prepared.close();for(var u:media.uploads.values()) try{u.out.close();Files.deleteIfExists(u.temp);}catch(IOException ignored){} for(var d:media.downloads.values()) try{d.in.close();}catch(IOException ignored){}}
 /**
  * Returns null when the monitor check fails. handle checks atMonitor before calling, so the batch
  * it serialises is set there.
  */
 PreparedSongs.Batch reanalyseAll(ServerPlayer p,BlockPos pos){if(!atMonitor(p,pos))return null;return prepared.reanalyseAll(library.list().stream().map(MediaLibrary.Song::id).toList());}
 // Builds one page of twelve monitor rows: library songs, failed imports and running uploads, filtered by title.
 private void monitor(ServerPlayer p,MediaPacket m){if(!atMonitor(p,m.desk()))return;long now=p.level().getServer().overworld().getGameTime();if(now-monitorPoll.getOrDefault(p.getUUID(),-100L)<10)return;monitorPoll.put(p.getUUID(),now);String query=m.text().substring(0,Math.min(120,m.text().length())).toLowerCase(Locale.ROOT);LinkedHashMap<String,AnalysisMonitor.Row> all=new LinkedHashMap<>();for(var song:library.list()){var status=prepared.detail(song.id());all.put(song.id(),new AnalysisMonitor.Row(song.id(),AnalysisMonitor.title(song.title()),song.bytes(),song.bytes(),"complete",status.state(),status.percent(),status.message(),true));}for(var row:importErrors.values())all.putIfAbsent(row.id(),row);for(var u:uploads.values())all.put(u.request.id(),new AnalysisMonitor.Row(u.request.id(),AnalysisMonitor.title(u.request.text()),u.offset,u.request.total(),u.checking?"verifying":"importing","waiting",0,"Waiting for import",false));var filtered=all.values().stream().filter(r->r.title().toLowerCase(Locale.ROOT).contains(query)).sorted(Comparator.comparing(AnalysisMonitor.Row::title,String.CASE_INSENSITIVE_ORDER)).toList();int start=Math.clamp(m.offset(),0,Math.max(0,filtered.size()-1));start=start/12*12;var page=new AnalysisMonitor.Page(filtered.subList(start,Math.min(start+12,filtered.size())),filtered.size(),start,prepared.parallel());send(p,MediaPacket.message(MediaPacket.ADMIN_STATUS,m.desk(),"",MediaLibrary.JSON.toJson(page),page.total(),page.offset()));}
 /**
  * library.require runs before the request, so unknown ids never reach PreparedSongs.
  */
 public CompletableFuture<PreparedSongs.Prepared> prepare(String id){library.require(id);return prepared.request(id);}
 /**
  * An unknown player yields the empty set and therefore false.
  */
 public boolean ready(UUID player,String id){return ready.getOrDefault(player,Set.of()).contains(id);}
 private static void send(ServerPlayer p,MediaPacket m){PacketDistributor.sendToPlayer(p,m);}
 // Sends the song list in pages of 64, optionally followed by the analysis status of each page.
 private void catalog(ServerPlayer p,BlockPos desk,boolean showStatus){var songs=library.list();if(songs.isEmpty()){send(p,MediaPacket.message(MediaPacket.CATALOG,desk,"","[]",0,0));if(showStatus)send(p,MediaPacket.message(MediaPacket.SHOW_STATUS,desk,"","{}",0,0));return;}for(int offset=0;offset<songs.size();offset+=64){var page=songs.subList(offset,Math.min(offset+64,songs.size()));send(p,MediaPacket.message(MediaPacket.CATALOG,desk,"",MediaLibrary.JSON.toJson(page),songs.size(),offset));if(showStatus){LinkedHashMap<String,String> statuses=new LinkedHashMap<>();for(var song:page)statuses.put(song.id(),prepared.status(song.id()));send(p,MediaPacket.message(MediaPacket.SHOW_STATUS,desk,"",MediaLibrary.JSON.toJson(statuses),songs.size(),offset));}}}
 /**
  * Unlike atMonitor, there is no operator check. It needs a UtilityEntity of kind 1 within 8
  * blocks of its centre, in a loaded chunk, and a non-spectator.
  */
 private static boolean atDesk(ServerPlayer p,MediaPacket m){return !p.isSpectator()&&p.level().hasChunkAt(m.desk())&&p.distanceToSqr(m.desk().getX()+.5,m.desk().getY()+.5,m.desk().getZ()+.5)<=64&&p.level().getBlockEntity(m.desk()) instanceof UtilityEntity u&&u.kind()==1;}
 /**
  * Any exception thrown by handle, including the German IOException texts, is sent back to the
  * sender as an ERROR packet. A null message falls back to "MP3-Fehler".
  */
 public static void register(RegisterPayloadHandlersEvent e){e.registrar("media1").playBidirectional(MediaPacket.TYPE,MediaPacket.CODEC,(m,c)->{if(c.player() instanceof ServerPlayer p)try{get(p.level().getServer()).handle(p,m);}catch(Exception ex){send(p,MediaPacket.message(MediaPacket.ERROR,m.desk(),m.id(),ex.getMessage()==null?"MP3-Fehler":ex.getMessage(),0,0));}});}
 private void handle(ServerPlayer p,MediaPacket m) throws IOException{
  if(m.kind()==MediaPacket.ADMIN_REQUEST) {monitor(p,m); return;}
  // The throttle is checked only after the monitor check, so refused requests do not update
  // bulkPoll.
  if(m.kind()==MediaPacket.ADMIN_REANALYSE_ALL){if(!atMonitor(p,m.desk()))return;long now=p.level().getGameTime();if(now-bulkPoll.getOrDefault(p.getUUID(),-100L)<40)return;bulkPoll.put(p.getUUID(),now);var batch=reanalyseAll(p,m.desk());send(p,MediaPacket.message(MediaPacket.ADMIN_BATCH_RESULT,m.desk(),"",MediaLibrary.JSON.toJson(batch),batch.total(),0));return;}
  // Fails silently away from the monitor. An unknown id throws from require and reaches the player
  // as an error.
  if(m.kind()==MediaPacket.ADMIN_REANALYSE){if(atMonitor(p,m.desk())){library.require(m.id());prepared.reanalyse(m.id());}return;}
  // CANCEL_UPLOAD needs no desk, because abort only affects the sender's own upload.
  // ANALYSIS_REQUEST calls retry before prepare so a new request is issued. STATUS_REQUEST answers
  // with a one-entry map and 1 as both total and offset.
  if(m.kind()==MediaPacket.CANCEL_UPLOAD){abort(p.getUUID());return;} if(m.kind()==MediaPacket.CANCEL_ANALYSIS){if(atDesk(p,m))prepared.cancel(m.id());return;} if(m.kind()==MediaPacket.ANALYSIS_REQUEST){if(atDesk(p,m)){prepared.retry(m.id());prepare(m.id());}return;} if(m.kind()==MediaPacket.STATUS_REQUEST){if(atDesk(p,m)&&Mp3Info.validId(m.id()))send(p,MediaPacket.message(MediaPacket.SHOW_STATUS,m.desk(),m.id(),MediaLibrary.JSON.toJson(Map.of(m.id(),prepared.status(m.id()))),1,1));return;} if(m.kind()==MediaPacket.LIST){if(atDesk(p,m))catalog(p,m.desk(),true);return;}
  if(m.kind()==MediaPacket.SELECT){
   if(!atDesk(p,m))return;
   // An empty id clears the desk's selection without starting any analysis.
   if(!m.id().isEmpty())prepare(m.id());
   if(p.level().getBlockEntity(m.desk()) instanceof UtilityEntity press){press.selected=m.id();press.sync();}
   return;
  }
  // There is no desk check. The id is recorded only if require accepts it.
  if(m.kind()==MediaPacket.READY){library.require(m.id());ready.computeIfAbsent(p.getUUID(),id->new HashSet<>()).add(m.id());return;}
  // An ack counts only for the player's current song and only between the previous ack and the
  // bytes already sent. For example, with ack 65536 and offset 196608, 131072 is taken and 262144
  // is ignored, so the backlog never goes negative.
  if(m.kind()==MediaPacket.DOWNLOAD_ACK){Download d=downloads.get(p.getUUID());if(d!=null&&d.song.id().equals(m.id())&&m.offset()>=d.ack&&m.offset()<=d.offset)d.ack=m.offset();return;}
  // Starting a download replaces and closes any earlier one for this player. DOWNLOAD_BEGIN
  // carries size and length in its total and offset fields, and the bytes follow from tick.
  if(m.kind()==MediaPacket.DOWNLOAD){var song=library.require(m.id());Download old=downloads.remove(p.getUUID());if(old!=null)old.in.close();downloads.put(p.getUUID(),new Download(song,library.file(song.id())));send(p,MediaPacket.message(MediaPacket.DOWNLOAD_BEGIN,m.desk(),song.id(),song.title(),song.bytes(),song.ticks()));return;}
  if(m.kind()==MediaPacket.UPLOAD){
   // MP4 and M4A names are refused before any session or permission check.
   if(Set.of("mp4","m4a").contains(VideoFiles.extension(m.text())))throw new IOException("MP4 / M4A: Coming soon");
   // Standing at a desk opens or moves the session. Away from a desk, the packet must name the
   // same desk as the stored session.
   if(atDesk(p,m))importSessions.put(p.getUUID(),m.desk().immutable()); else if(!m.desk().equals(importSessions.get(p.getUUID())))throw new IOException("Zum Start des Imports an der Plattenpresse stehen.");
   // In singleplayer anyone may import. On other servers only operators may.
   if(!p.level().getServer().isSingleplayer()&&!Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(p.createCommandSourceStack()))throw new IOException("MP3-Import auf Servern nur fuer Operatoren.");
   // MAX_BYTES is 256 MiB.
   if(!Mp3Info.validId(m.id())||m.total()<1||m.total()>MediaPacket.MAX_BYTES)throw new IOException("MP3 maximal 256 MiB.");
   if(m.text().length()>1024)throw new IOException("Dateiname zu lang.");
   // A song already in the library skips the transfer: analysis is requested and IMPORTED is sent
   // at once.
   Optional<MediaLibrary.Song> existing=library.list().stream().filter(song->song.id().equals(m.id())).findFirst();
   if(existing.isPresent()){MediaLibrary.Song song=existing.get();prepare(song.id());send(p,MediaPacket.message(MediaPacket.IMPORTED,m.desk(),song.id(),song.title(),song.bytes(),song.ticks()));return;}
   // The library capacity is checked with the announced size before the one-upload-per-player
   // check and before the temp file is opened.
   library.capacity(m.total());
   if(uploads.containsKey(p.getUUID()))throw new IOException("Ein Import laeuft bereits.");
   // The temp file is per player inside the library root, and the Upload constructor opens it for
   // writing. The ack with offset 0 tells the client to start sending.
   Path temp=library.root().resolve("upload-"+p.getUUID()+".tmp");uploads.put(p.getUUID(),new Upload(m,temp,p.level().getServer().overworld().getGameTime()));send(p,MediaPacket.message(MediaPacket.UPLOAD_ACK,m.desk(),m.id(),"Upload bereit",m.total(),0));return;
  }
  // Chunks for another id, or arriving while verifying, are ignored. A chunk that fails validChunk
  // aborts the upload and throws. Each accepted chunk is acked with the new offset, and seen is
  // refreshed for the idle timeout in tick.
  if(m.kind()==MediaPacket.UPLOAD_CHUNK){Upload u=uploads.get(p.getUUID());if(u==null||u.checking||!u.request.id().equals(m.id()))return;if(!Mp3Info.validChunk(u.offset,u.request.total(),m.offset(),m.bytes().length)){abort(p.getUUID());throw new IOException("Upload-Reihenfolge ungueltig.");}u.out.write(m.bytes());u.offset+=m.bytes().length;u.seen=p.level().getServer().overworld().getGameTime();send(p,MediaPacket.message(MediaPacket.UPLOAD_ACK,m.desk(),m.id(),"Upload",u.request.total(),u.offset));
   // Upload complete: install off the server thread, then report back on it.
   if(u.offset==u.request.total()){u.out.close();u.checking=true;MinecraftServer server=p.level().getServer();CompletableFuture.supplyAsync(()->{try{return library.install(u.temp,u.request.id(),u.request.text(),u.request.total());}catch(IOException e){throw new CompletionException(e);}},Util.nonCriticalIoPool()).whenComplete((song,error)->server.execute(()->{uploads.remove(p.getUUID(),u);if(error!=null){importErrors.put(u.request.id(),new AnalysisMonitor.Row(u.request.id(),AnalysisMonitor.title(u.request.text()),u.offset,u.request.total(),"error","waiting",0,"Import failed: "+error.getCause().getMessage(),false));while(importErrors.size()>64)importErrors.remove(importErrors.keySet().iterator().next());try{Files.deleteIfExists(u.temp);}catch(IOException ignored){}send(p,MediaPacket.message(MediaPacket.ERROR,u.request.desk(),u.request.id(),"Import fehlgeschlagen: "+error.getCause().getMessage(),0,0));}else{prepare(song.id());send(p,MediaPacket.message(MediaPacket.IMPORTED,u.request.desk(),song.id(),song.title(),song.bytes(),song.ticks()));catalog(p,u.request.desk(),false);}}));}
  }
 }
 /**
  * A verifying upload is left in the map. Its file stays for the install task, which
  * deletes it on failure.
  */
 private void abort(UUID player){Upload u=uploads.get(player);if(u==null||u.checking)return;uploads.remove(player);try{u.out.close();Files.deleteIfExists(u.temp);}catch(IOException ignored){}}
 /**
  * Clears every per-player entry. An upload already verifying survives abort, and its install
  * callback later removes it by identity.
  */
 public static void logout(PlayerEvent.PlayerLoggedOutEvent e){if(e.getEntity() instanceof ServerPlayer p){var s=SERVERS.get(p.level().getServer());if(s!=null){s.abort(p.getUUID());s.importSessions.remove(p.getUUID());Download d=s.downloads.remove(p.getUUID());if(d!=null)try{d.in.close();}catch(IOException ignored){}s.ready.remove(p.getUUID());s.monitorPoll.remove(p.getUUID());s.bulkPoll.remove(p.getUUID());}}}
 /**
  * Runs once per server tick via the overworld only. Downloads of players no longer online are
  * dropped. A null poll means the chunk is not read yet: the loop stops, nothing is charged to the
  * budget, and the same offset is polled next tick. An empty chunk counts as a truncated file. The
  * backlog limit is 393216 bytes, 384 KiB, of unacknowledged data.
  */
 public static void tick(LevelTickEvent.Post e){if(!(e.getLevel() instanceof ServerLevel level)||level!=level.getServer().overworld())return;MediaServer s=SERVERS.get(level.getServer());if(s==null)return;MediaTransferBudget budget=MediaTransferBudget.get(level.getServer());var it=s.downloads.entrySet().iterator();while(it.hasNext()){var entry=it.next();ServerPlayer p=level.getServer().getPlayerList().getPlayer(entry.getKey());Download d=entry.getValue();try{if(p==null){d.in.close();it.remove();continue;}
  // Up to two chunks per tick, limited by the shared budget and the unacknowledged backlog.
  for(int n=0;n<2&&budget.available(level.getGameTime(),p.getUUID())&&d.offset-d.ack<393216L&&d.offset<d.song.bytes();n++){byte[] bytes=d.in.poll(d.offset,(int)Math.min(MediaPacket.CHUNK,d.song.bytes()-d.offset));if(bytes==null)break;budget.sent(level.getGameTime(),p.getUUID());if(bytes.length==0)throw new IOException("Datei unerwartet zu Ende.");send(p,new MediaPacket(MediaPacket.DOWNLOAD_CHUNK,BlockPos.ZERO,d.song.id(),"",d.song.bytes(),d.offset,bytes));d.offset+=bytes.length;}
  // The download ends as soon as every byte is sent, without waiting for the final ack.
  if(d.offset==d.song.bytes()){d.in.close();it.remove();}
 }catch(IOException ex){if(p!=null)send(p,MediaPacket.message(MediaPacket.ERROR,BlockPos.ZERO,d.song.id(),"Download fehlgeschlagen",0,0));try{d.in.close();}catch(IOException ignored){}it.remove();}}
 // Keys are copied because abort removes from the map. Uploads idle more than 6000 ticks, five
 // minutes at 20 ticks per second, are aborted, but verifying ones are left alone.
 for(UUID id:new ArrayList<>(s.uploads.keySet())){Upload u=s.uploads.get(id);if(!u.checking&&level.getGameTime()-u.seen>6000)s.abort(id);}}
 /**
  * offset counts bytes written, seen is the game time of the last chunk, and checking is set once
  * all bytes arrived and install is running.
  */
 private static final class Upload {final MediaPacket request; final Path temp; final OutputStream out; long offset,seen;boolean checking; Upload(MediaPacket p,Path temp,long now)throws IOException{request=p;this.temp=temp;out=Files.newOutputStream(temp);seen=now;}}
 /**
  * offset counts bytes sent, and ack is the highest offset the client confirmed. tick stalls when
  * they drift more than 384 KiB apart.
  */
 private static final class Download {final MediaLibrary.Song song;final AsyncFileChunks in;long offset,ack;Download(MediaLibrary.Song song,Path file)throws IOException{this.song=song;in=new AsyncFileChunks(file);}}
}
