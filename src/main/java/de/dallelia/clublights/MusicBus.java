/*
 * Keeps one server-wide registry of desk audio playback and pushes it to clients as per-player
 * snapshots so speakers near a player play in sync. Desks start tracks through play or playMedia;
 * a replaced track stays under a fade key while the new one fades in. Library files wait in a
 * download gate before they get a start time. The overworld tick drives broadcast, which prunes
 * stale speakers and finished tracks, queues automix successors, resolves download waits and sends
 * each player the tracks it can hear. Power loss parks a desk's tracks and power return shifts
 * their times by the outage.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class MusicBus {
    /**
     * One bus per running server; the weak keys let a stopped server and its bus be collected.
     */
    private static final Map<MinecraftServer, MusicBus> SERVERS = new WeakHashMap<>();
    /**
     * Keyed by dimension and packed position, without a channel; entries are refreshed through
     * speaker() and dropped by broadcast once their last refresh is more than 20 overworld ticks
     * old.
     */
    private final Map<String, Speaker> speakers = new HashMap<>();
    /**
     * Download gates for library tracks, keyed by session; a session with an entry here has start
     * Long.MAX_VALUE until broadcast releases or cancels it.
     */
    private final Map<Long, Wait> waiting = new HashMap<>();
    /**
     * Main slot per desk and channel under key(), plus outgoing tracks under tail(), which adds
     * the session so several fading tracks cannot collide; the 64-entry cap counts both kinds.
     */
    private final Map<String, Playback> tracks = new HashMap<>();
    /**
     * Session counter, only ever pre-incremented, so the first session is 1 and 0 can serve as "no
     * session" in hasSession.
     */
    private long serial;
    /**
     * Forces a broadcast on the next overworld tick instead of waiting for the 10-tick period.
     */
    private boolean snapshotDirty;
    private long snapshotsSent;
    /**
     * Tracks parked by powerLost, keyed by the desk position with channel 0 whatever channels the
     * tracks use.
     */
    private final Map<String, Suspended> suspended = new HashMap<>();
    /**
     * Created lazily on the first dedicated-server clock read and then reused.
     */
    private AudioTimeline audioClock;

    public void powerLost(ServerLevel l, BlockPos pos, boolean resume) {
        // Suspension is tracked per desk, so channel 0 stands for all channels here.
        String id = key(l, pos, 0);
        // A second power loss before power returns must not overwrite the first snapshot and its
        // timestamp.
        if (suspended.containsKey(id)) return;
        Map<String, Playback> saved = new HashMap<>();
        // Iterates a copy because matching entries are removed from tracks during the loop; main
        // and fade entries of every channel are collected.
        for (var entry : new ArrayList<>(tracks.entrySet())) {
            if (entry.getValue().dimension.equals(l.dimension().identifier()) && entry.getValue().desk.equals(pos)) {
                saved.put(entry.getKey(), entry.getValue());
                tracks.remove(entry.getKey());
            }
        }
        // Waits are kept while suspended so powerReturned can shift them; without resume the
        // tracks are gone for good, so their waits are dropped too.
        if (resume && !saved.isEmpty()) suspended.put(id, new Suspended(clock(l.getServer()), saved));
        else for (var t : saved.values()) waiting.remove(t.session);
        if (!saved.isEmpty()) snapshotDirty = true;
    }

    public void powerReturned(ServerLevel l, BlockPos pos) {
        // Removing the entry also makes a repeat call a no-op.
        var saved = suspended.remove(key(l, pos, 0));
        if (saved == null) return;
        // shift all timestamps by the time spent without power
        long delta = clock(l.getServer()) - saved.at;
        for (var entry : saved.tracks.entrySet()) {
            var t = entry.getValue();
            tracks.put(entry.getKey(), new Playback(t.dimension, t.desk, t.channel, t.session, t.sound,
                    t.start == Long.MAX_VALUE ? t.start : t.start + delta, t.length, t.fadeIn,
                    t.fadeOutStart == Long.MAX_VALUE ? t.fadeOutStart : t.fadeOutStart + delta, t.fadeOut));
            var w = waiting.get(t.session);
            // Deadline and earliest start move by the same delta, so the download gate neither
            // times out nor starts early because of the outage.
            if (w != null) waiting.put(t.session, new Wait(w.id, w.players, w.deadline + delta, w.earliest + delta, w.fade, w.outgoing));
        }
        snapshotDirty = true;
    }

    private long clock(MinecraftServer server) {
        // An integrated server uses overworld game time directly; a dedicated server reads the
        // AudioTimeline seeded with that game time and advanced by System.nanoTime on each read.
        if (!server.isDedicatedServer()) return server.overworld().getGameTime();
        if (audioClock == null) audioClock = new AudioTimeline(server.overworld().getGameTime(), System.nanoTime());
        return audioClock.tick(System.nanoTime());
    }

    public static MusicBus get(ServerLevel level) {
        return SERVERS.computeIfAbsent(level.getServer(), server -> new MusicBus());
    }

    /**
     * Main-slot key; it matches key(Playback) for the same dimension, desk and channel, and
     * callers rely on that to tell main entries from fade entries.
     */
    private static String key(ServerLevel l, BlockPos pos, int channel) {
        return l.dimension().identifier() + ":" + pos.asLong() + ":" + channel;
    }

    private static String key(Playback t) {
        return t.dimension + ":" + t.desk.asLong() + ":" + t.channel;
    }

    private static String tail(Playback t) {
        return key(t) + ":fade:" + t.session;
    }

    /**
     * Called repeatedly while a speaker is active; each call replaces the entry and refreshes its
     * seen time, which is always overworld game time even on a dedicated server.
     */
    public void speaker(ServerLevel level, BlockPos pos, int channel) {
        var dim = level.dimension().identifier();
        speakers.put(dim + ":" + pos.asLong(), new Speaker(dim, pos.immutable(), channel,
                level.getServer().overworld().getGameTime()));
    }

    /**
     * Clears every segment from index 0 to height - 1 of a multi-block speaker; a broadcast is
     * requested only if one was actually registered.
     */
    public void removeSpeakers(ServerLevel l, BlockPos root, BlockState s, int height) {
        boolean changed = false;
        for (int i = 0; i < height; i++) {
            changed |= speakers.remove(l.dimension().identifier() + ":" + AudioBlock.segment(root, s, i).asLong()) != null;
        }
        if (changed) snapshotDirty = true;
    }

    long snapshotsSent() {
        return snapshotsSent;
    }

    /**
     * A desk counts as busy only for its own tracks; any other audio device counts as busy for any
     * track on its channel. Both need a cable path to the track's desk. Pending tracks (start
     * Long.MAX_VALUE) count as in use.
     */
    public boolean using(ServerLevel l, BlockPos device) {
        var endpoint = RigRuntime.entity(l, Infrastructure.root(l, device));
        long now = clock(l.getServer());
        return tracks.values().stream().anyMatch(t -> t.dimension.equals(l.dimension().identifier())
                && (t.start == Long.MAX_VALUE || now < t.start + t.length)
                && (endpoint instanceof MusicDeskEntity ? t.desk.equals(device)
                : endpoint instanceof AudioDeviceEntity audio && audio.channel == t.channel)
                && Infrastructure.audioConnected(l, device, t.desk));
    }

    /**
     * Rejects a start when a different desk already uses this channel on a track reachable from
     * pos through audio cabling; the same desk on the same channel is allowed, because that is a
     * replacement.
     */
    private void vacant(ServerLevel l, BlockPos pos, int channel) {
        if (tracks.values().stream().anyMatch(t -> t.dimension.equals(l.dimension().identifier())
                && t.channel == channel && !t.desk.equals(pos)
                && Infrastructure.audioConnected(l, pos, t.desk))) {
            throw new IllegalArgumentException("XLR-Kanal in diesem Kabelkreis durch anderes Musikpult belegt.");
        }
    }

    /**
     * An earliest of -1 lets queueNative start the track the usual 40 clock units after now.
     */
    public long play(ServerLevel l, BlockPos pos, int channel, JukeboxSong song) {
        return play(l, pos, channel, song, -1L);
    }

    /**
     * Order matters: pending transitions are cancelled before the fade check, so a queued but not
     * yet started crossfade cannot block a manual start; the fade check and 64-track cap then run
     * before the old track is moved.
     */
    public long play(ServerLevel l, BlockPos pos, int channel, JukeboxSong song, long earliest) {
        vacant(l, pos, channel);
        cancelUpcoming(l, pos, true);
        ensureTransitionFinished(l, pos);
        long session = queueNative(l, pos, channel, song, earliest);
        snapshotDirty = true;
        return session;
    }

    /**
     * Throws while any track of this desk is inside its fade-out window, and when 64 entries
     * exist, counting fade tails.
     */
    private void ensureTransitionFinished(ServerLevel l, BlockPos pos) {
        long now = clock(l.getServer());
        if (tracks.values().stream().anyMatch(t -> t.dimension.equals(l.dimension().identifier())
                && t.desk.equals(pos) && t.fadeOut > 0
                && now >= t.fadeOutStart && now < t.fadeOutStart + t.fadeOut)) {
            throw new IllegalArgumentException("Uebergang laeuft noch. Kurz warten.");
        }
        if (tracks.size() >= 64) throw new IllegalArgumentException("Maximal 64 aktive Audio-Spuren.");
    }

    private long queueNative(ServerLevel l, BlockPos pos, int channel, JukeboxSong song, long earliest) {
        String k = key(l, pos, channel);
        var old = tracks.remove(k);
        long now = clock(l.getServer());
        // Example: now 1000 and earliest -1 give start 1040; an earliest of 1500 from automix
        // gives 1500.
        long start = Math.max(now + 40, earliest);
        int seconds = RigRuntime.entity(l, pos) instanceof MusicDeskEntity desk
                ? desk.mixSeconds : 8;
        // Fade length comes from MixEnvelope using the desk's mix seconds in ticks, or 8 seconds
        // for non-desk entities, and both track lengths; a first track on a channel never fades
        // in.
        int fade = old == null ? 0 : MixEnvelope.duration(seconds * 20, old.length, song.lengthInTicks());
        if (RigRuntime.entity(l, pos) instanceof MusicDeskEntity manual && manual.manualMix) fade = 0;
        // the outgoing track keeps playing under a separate key while it fades
        if (old != null) tracks.put(tail(old), RigRuntime.entity(l, pos) instanceof MusicDeskEntity d && d.manualMix
                ? old.fade(Long.MAX_VALUE, 0) : old.fade(start, fade));
        long session = ++serial;
        tracks.put(k, new Playback(l.dimension().identifier(), pos.immutable(), channel, session,
                song.soundEvent().value().location(), start, song.lengthInTicks(), fade, Long.MAX_VALUE, 0));
        return session;
    }

    /**
     * Same default start as play, applied here before queue is called.
     */
    public long playMedia(ServerLevel l, BlockPos pos, int channel, MediaLibrary.Song song) {
        return playMedia(l, pos, channel, song, -1L);
    }

    /**
     * Unlike play, the channel check and track cap run inside queue after pending transitions are
     * cancelled.
     */
    public long playMedia(ServerLevel l, BlockPos pos, int channel, MediaLibrary.Song song, long earliest) {
        cancelUpcoming(l, pos, true);
        long now = clock(l.getServer());
        if (tracks.values().stream().anyMatch(t -> t.dimension.equals(l.dimension().identifier())
                && t.desk.equals(pos) && t.fadeOut > 0
                && now >= t.fadeOutStart && now < t.fadeOutStart + t.fadeOut)) {
            throw new IllegalArgumentException("Uebergang laeuft noch. Kurz warten.");
        }
        long session = queue(l, pos, channel, song, earliest < 0 ? now + 40 : earliest);
        snapshotDirty = true;
        return session;
    }

    /**
     * Returns the new session at once, but the track has no start time until broadcast sees every
     * listener ready.
     */
    private long queue(ServerLevel l, BlockPos pos, int channel, MediaLibrary.Song song, long earliest) {
        vacant(l, pos, channel);
        String key = key(l, pos, channel);
        var old = tracks.get(key);
        // The check runs while the replaced track still holds its main key, so a replacement needs
        // a free slot for the new fade entry.
        if (tracks.size() >= 64) throw new IllegalArgumentException("Maximal 64 aktive Audio-Spuren.");
        int seconds = RigRuntime.entity(l, pos) instanceof MusicDeskEntity desk
                ? desk.mixSeconds : 8;
        int fade = old == null ? 0 : MixEnvelope.duration(seconds * 20, old.length, song.ticks());
        // The outgoing track moves to its fade key with no fade-out yet; broadcast sets the real
        // fade once the start time is known.
        if (old != null) {
            tracks.remove(key);
            tracks.put(tail(old), old.fade(Long.MAX_VALUE, 0));
        }
        // start stays unset until every listener has downloaded the file
        var track = new Playback(l.dimension().identifier(), pos.immutable(), channel, ++serial,
                Identifier.fromNamespaceAndPath("clublights", "mp3/" + song.id()),
                Long.MAX_VALUE, song.ticks(), fade, Long.MAX_VALUE, 0);
        tracks.put(key, track);
        var listeners = new HashSet<UUID>();
        // Listeners are players that currently have at least one in-range connected speaker for
        // this track; players who arrive later are not added to the gate.
        for (var p : l.getServer().getPlayerList().getPlayers()) if (!positions(track, p).isEmpty()) listeners.add(p.getUUID());
        // Deadline is 12000 clock units from now; fade and the outgoing session (-1 when none) are
        // kept so broadcast can build the crossfade later.
        waiting.put(track.session, new Wait(song.id(), listeners, clock(l.getServer()) + 240 * 50, earliest,
                fade, old == null ? -1 : old.session));
        return track.session;
    }

    /**
     * Returns the current session unchanged when it is unknown here or still waiting for
     * downloads, so callers can always store the return value.
     */
    public long seek(ServerLevel l, BlockPos pos, long session, int ticks) {
        var entry = tracks.entrySet().stream()
                .filter(e -> e.getValue().session == session && e.getValue().dimension.equals(l.dimension().identifier()) && e.getValue().desk.equals(pos))
                .findFirst().orElse(null);
        if (entry == null || entry.getValue().start == Long.MAX_VALUE) return session;
        var t = entry.getValue();
        // Example: length 2400 and ticks 5000 give target 2399, which keeps the seek point inside
        // the track.
        int target = Math.clamp(ticks, 0, t.length - 1);
        long id = ++serial;
        // Start is set back so that now minus start equals the target; a fresh session id lets
        // clients see a restart, and fades are cleared.
        tracks.put(entry.getKey(), new Playback(t.dimension, t.desk, t.channel, id, t.sound,
                clock(l.getServer()) - target, t.length, 0, Long.MAX_VALUE, 0));
        waiting.remove(session);
        return id;
    }

    /**
     * Scans levels for the desk's dimension and asks the desk for this session's gain; 1 is used
     * when the desk entity is not found.
     */
    private float volume(MinecraftServer server, Playback t) {
        for (var l : server.getAllLevels()) {
            if (l.dimension().identifier().equals(t.dimension)
                    && RigRuntime.entity(l, t.desk) instanceof MusicDeskEntity d) return d.gain(t.session);
        }
        return 1f;
    }

    /**
     * Session 0 is never issued by the counter, so it always reports false.
     */
    public boolean hasSession(ServerLevel l, BlockPos pos, long session) {
        return session != 0 && (tracks.values().stream().anyMatch(t -> t.session == session
                && t.dimension.equals(l.dimension().identifier()) && t.desk.equals(pos))
                || suspended.values().stream().anyMatch(v -> v.tracks.values().stream()
                .anyMatch(t -> t.session == session && t.dimension.equals(l.dimension().identifier()) && t.desk.equals(pos))));
    }

    /**
     * Parked sessions are removed from the suspension first, and the suspension is deleted once it
     * has no tracks left.
     */
    public void stopSession(ServerLevel l, BlockPos pos, long session) {
        var paused = suspended.get(key(l, pos, 0));
        if (paused != null && paused.tracks.values().removeIf(t -> t.session == session)) {
            waiting.remove(session);
            if (paused.tracks.isEmpty()) suspended.remove(key(l, pos, 0));
            return;
        }
        if (!hasSession(l, pos, session)) return;
        var removed = tracks.values().stream()
                .filter(t -> t.session == session)
                .findFirst().orElseThrow();
        // Primary means the session holds the main key rather than a fade key; only then does
        // another track need to take its place.
        boolean primary = tracks.containsKey(key(removed)) && tracks.get(key(removed)).session == session;
        tracks.values().removeIf(t -> t.session == session);
        waiting.remove(session);
        if (primary) {
            // promote the fading track back to the main slot
            var survivor = tracks.values().stream()
                    .filter(t -> t.dimension.equals(removed.dimension) && t.desk.equals(pos))
                    .max(Comparator.comparingLong(Playback::session)).orElse(null);
            if (survivor != null) {
                tracks.remove(tail(survivor));
                // Moved back under its main key with its fade-out cleared, so it plays on at full
                // level.
                tracks.put(key(survivor), survivor.fade(Long.MAX_VALUE, 0));
            }
        }
        snapshotDirty = true;
    }

    /**
     * For each main-slot track of this desk that has not started yet (start after now, or
     * pending), the outgoing track on its channel is put back into the main slot with no fade-out.
     * With replaceInitial false, a pending track that replaces nothing is kept.
     */
    private void cancelUpcoming(ServerLevel l, BlockPos pos, boolean replaceInitial) {
        long now = clock(l.getServer());
        for (var entry : new ArrayList<>(tracks.entrySet())) {
            var incoming = entry.getValue();
            // Fade entries are skipped by comparing the map key with key(), so only incoming
            // tracks are considered.
            if (!entry.getKey().equals(key(incoming)) || !incoming.dimension.equals(l.dimension().identifier())
                    || !incoming.desk.equals(pos) || incoming.start <= now) continue;
            var old = tracks.values().stream()
                    .filter(t -> t.session != incoming.session
                        && t.dimension.equals(incoming.dimension) && t.channel == incoming.channel
                        && t.desk.equals(pos))
                    .max(Comparator.comparingLong(Playback::session)).orElse(null);
            if (old == null && !replaceInitial) continue;
            tracks.remove(entry.getKey());
            waiting.remove(incoming.session);
            if (old != null) {
                tracks.remove(tail(old));
                tracks.put(key(old), old.fade(Long.MAX_VALUE, 0));
            }
        }
    }

    /**
     * Changing the selection cancels queued transitions but keeps a pending first track.
     */
    public void selectionChanged(ServerLevel l, BlockPos pos) {
        cancelUpcoming(l, pos, false);
        snapshotDirty = true;
    }

    /**
     * Empty when the player cannot receive snapshots or is in another dimension. Otherwise the
     * list holds connected speakers on the track's channel within 96 blocks of the player,
     * measured from block centres by squared distance, nearest first, at most 256.
     */
    private List<BlockPos> positions(Playback t, ServerPlayer p) {
        if (p.connection == null || !p.connection.hasChannel(MusicSnapshot.TYPE)
                || !t.dimension.equals(p.level().dimension().identifier())) return List.of();
        return speakers.values().stream().filter(s -> s.dimension.equals(t.dimension) && s.channel == t.channel
                        && p.distanceToSqr(s.pos.getX() + 0.5, s.pos.getY() + 0.5, s.pos.getZ() + 0.5) < 96.0 * 96.0
                        && Infrastructure.audioConnected(p.level(), s.pos, t.desk))
                .sorted(Comparator.comparingDouble((Speaker s) -> p.distanceToSqr(s.pos.getX() + 0.5,
                        s.pos.getY() + 0.5, s.pos.getZ() + 0.5)))
                .limit(256L).map(s -> s.pos).toList();
    }

    /**
     * Only tracks that have started, have not ended and have gain above zero count, and the
     * loudest by envelope gain times desk volume wins; the id is the library path after "mp3/", or
     * empty for other sounds.
     */
    public Source videoSource(ServerLevel l, Set<BlockPos> connected, int channel) {
        long now = clock(l.getServer());
        var t = tracks.values().stream()
                .filter(v -> v.dimension.equals(l.dimension().identifier()) && v.channel == channel
                        && connected.contains(v.desk) && v.start != Long.MAX_VALUE && v.start <= now
                        && now < v.start + v.length && v.gain(now) > 0.0)
                .max(Comparator.comparingDouble(v -> v.gain(now) * volume(l.getServer(), v))).orElse(null);
        if (t == null) return null;
        return new Source(t.sound.getNamespace().equals("clublights")
                && t.sound.getPath().startsWith("mp3/") ? t.sound.getPath().substring(4) : "", now - t.start);
    }

    /**
     * Unlike videoSource, pending or scheduled tracks count, so a controller can prepare ahead of
     * a start. An audible started track is preferred; if none, the first candidate is used.
     */
    public Source motorSource(ServerLevel l, BlockPos controller, int channel) {
        long now = clock(l.getServer());
        var candidates = tracks.values().stream()
                .filter(t -> t.dimension.equals(l.dimension().identifier()) && t.channel == channel
                        && Infrastructure.audioConnected(l, controller, t.desk)
                        && (t.start == Long.MAX_VALUE || t.start > now || t.gain(now) > 0.0))
                .toList();
        var t = candidates.stream().filter(v -> v.start <= now && v.gain(now) > 0.0)
                .max(Comparator.comparingDouble(v -> v.gain(now) * volume(l.getServer(), v)))
                .orElseGet(() -> candidates.stream().findFirst().orElse(null));
        if (t == null) return null;
        String id = t.sound.getNamespace().equals("clublights")
                && t.sound.getPath().startsWith("mp3/") ? t.sound.getPath().substring(4) : "";
        // Elapsed is -1 while the start is unset; for a scheduled future start it is negative.
        return new Source(id, t.start == Long.MAX_VALUE ? -1 : now - t.start);
    }

    public Source source(ServerLevel l, int channel) { return source(l, channel, ""); }

    /**
     * With infrastructure enabled and a net name given, only the desk found for that net and
     * channel counts, and no desk means no source. Otherwise any desk on the channel in this
     * dimension may supply it.
     */
    public Source source(ServerLevel l, int channel, String net) {
        var selected = Infrastructure.enabled(l) && !net.isEmpty()
                ? Infrastructure.musicDesk(l, net, channel) : null;
        if (Infrastructure.enabled(l) && !net.isEmpty() && selected == null) return null;
        long now = clock(l.getServer());
        // Only library tracks qualify, so substring(4) below always strips the "mp3/" prefix.
        var t = tracks.values().stream()
                .filter(v -> v.dimension.equals(l.dimension().identifier()) && v.channel == channel
                        && (selected == null || v.desk.equals(selected))
                        && v.sound.getNamespace().equals("clublights")
                        && v.sound.getPath().startsWith("mp3/"))
                .max(Comparator.comparingDouble(v -> v.gain(now) * volume(l.getServer(), v))).orElse(null);
        if (t == null) return null;
        return new Source(t.sound.getPath().substring(4), t.start == Long.MAX_VALUE ? -1 : now - t.start);
    }

    /**
     * Removes parked and live tracks of this desk, fade entries included; waits are purged by the
     * next broadcast.
     */
    private void remove(ServerLevel l, BlockPos pos) {
        suspended.remove(key(l, pos, 0));
        tracks.values().removeIf(t -> t.dimension.equals(l.dimension().identifier()) && t.desk.equals(pos));
    }
    public void stop(ServerLevel l, BlockPos pos) { remove(l, pos); snapshotDirty = true; }

    public static void register(RegisterPayloadHandlersEvent e) {
        // Snapshots go to clients and control packets come back on the same registrar.
        e.registrar("audio3").playToClient(MusicSnapshot.TYPE, MusicSnapshot.CODEC)
                .playToServer(AudioControl.TYPE, AudioControl.CODEC, (p, c) -> {
                    // actions 0-3 need a valid channel, 10-14 are desk controls
                    if (!(c.player() instanceof ServerPlayer player) || p.action() < 0 || p.action() > 14
                            || p.action() > 3 && p.action() < 10
                            || p.action() <= 3 && (p.channel() < 1 || p.channel() > 512)) return;
                    ServerLevel l = player.level();
                    // The player must be within 8 blocks of the rig point (squared distance 64),
                    // in a loaded chunk and not a spectator.
                    if (!l.hasChunkAt(p.pos())
                            || player.position().distanceToSqr(RigRuntime.point(l, p.pos(),
                            Vec3.atCenterOf(p.pos()), 0f)) > 64
                            || player.isSpectator()) return;
                    if (!(RigRuntime.entity(l, p.pos()) instanceof AudioDeviceEntity device)) return;
                    try {
                        if (p.action() >= 10 && device instanceof MusicDeskEntity d) {
                            // Desk controls act only while the player has this desk's menu open
                            // and valid.
                            if (player.containerMenu instanceof MusicDeskMenu m
                                    && m.pos.equals(p.pos()) && m.stillValid(player)) d.control(p.action(), p.channel());
                            return;
                        }
                        // Every device action below 10 sets the channel first; action 0 only does
                        // that.
                        device.channel(p.channel());
                        if (p.action() != 0 && device instanceof MusicDeskEntity desk) switch (p.action()) {
                            case 1 -> desk.play();
                            case 2 -> desk.stop();
                            case 3 -> desk.eject();
                            default -> { }
                        }
                    } catch (IllegalArgumentException ex) { player.sendOverlayMessage(ClubText.component(ex.getMessage())); }
                });
    }

    public static void tick(LevelTickEvent.Post e) {
        // Runs only for the overworld tick, so broadcasting happens at most once per server tick.
        if (e.getLevel() instanceof ServerLevel l && l == l.getServer().overworld()) {
            MusicBus bus = get(l);
            // Broadcasts on demand when dirty and every 10 game ticks otherwise; the flag is
            // cleared before sending so changes made during broadcast request another one.
            if (bus.snapshotDirty || l.getGameTime() % 10 == 0) {
                bus.snapshotDirty = false;
                bus.broadcast(l.getServer());
            }
        }
    }

    /**
     * A selected song other than the current one wins if it exists. Otherwise the song after
     * current is returned, wrapping: for [a, b, c] with current c the result is a. An unknown
     * current gives the first song.
     */
    public static MediaLibrary.Song next(List<MediaLibrary.Song> library, String current, String selected) {
        if (library.isEmpty()) throw new IllegalArgumentException("Keine MP3s in der Bibliothek.");
        if (!selected.isEmpty() && !selected.equals(current)) {
            for (var song : library) if (song.id().equals(selected)) return song;
        }
        for (int i = 0; i < library.size(); i++) {
            if (library.get(i).id().equals(current)) return library.get((i + 1) % library.size());
        }
        return library.getFirst();
    }

    private void automix(MinecraftServer server, long now) {
        for (var entry : new ArrayList<>(tracks.entrySet())) {
            var t = entry.getValue();
            // only a lone main track within its last 30 seconds gets a successor queued
            if (!entry.getKey().equals(key(t)) || t.start == Long.MAX_VALUE || now < t.start
                    || t.start + t.length - now > 30 * 20
                    || tracks.values().stream().anyMatch(v -> v.dimension.equals(t.dimension)
                        && v.desk.equals(t.desk) && v.session != t.session)) continue;
            // Looks up the loaded desk in the track's dimension and queues only when automix is
            // enabled there; break stops after that desk.
            for (var l : server.getAllLevels()) {
                if (!l.dimension().identifier().equals(t.dimension) || !l.hasChunkAt(t.desk)
                        || !(RigRuntime.entity(l, t.desk) instanceof MusicDeskEntity desk) || !desk.autoMix) continue;
                // The other slot is loaded: slot 1 when the playing session is session A, slot 0
                // otherwise.
                int target = t.session == desk.sessionA ? 1 : 0;
                var record = desk.getItem(target);
                // A non-empty id means a library disc, which goes through the download gate;
                // otherwise the item is read as a jukebox song.
                String id = PressedDisc.id(record);
                try {
                    long session;
                    if (!id.isEmpty()) {
                        var song = MediaServer.get(server).library().require(id);
                        int fade = MixEnvelope.duration(desk.mixSeconds * 20, t.length, song.ticks());
                        session = queue(l, t.desk, t.channel, song,
                                MixEnvelope.planned(t.start, t.length, fade));
                    } else {
                        var song = JukeboxSong.fromStack(record).orElseThrow().value();
                        int fade = MixEnvelope.duration(desk.mixSeconds * 20, t.length, song.lengthInTicks());
                        session = queueNative(l, t.desk, t.channel, song,
                                MixEnvelope.planned(t.start, t.length, fade));
                    }
                    // The desk records the new session in the slot it was loaded from so the next
                    // automix chooses the other slot.
                    if (target == 0) desk.sessionA = session; else desk.sessionB = session;
                    desk.sync();
                } catch (IllegalArgumentException | NoSuchElementException ignored) {
                }
                break;
            }
        }
    }

    /**
     * Manual mode drops all fade-ins and fade-outs of started tracks at this position, so fading
     * tails then play to their own end.
     */
    public void controlsChanged(MinecraftServer server, BlockPos pos, boolean manual) {
        if (manual) {
            for (var entry : new ArrayList<>(tracks.entrySet())) {
                var t = entry.getValue();
                if (t.desk.equals(pos) && t.start != Long.MAX_VALUE) {
                    tracks.put(entry.getKey(), new Playback(t.dimension, t.desk, t.channel, t.session, t.sound, t.start, t.length, 0, Long.MAX_VALUE, 0));
                }
            }
        }
        snapshotDirty = true;
    }

    private void broadcast(MinecraftServer server) {
        snapshotsSent++;
        long now = clock(server);
        // Stale speakers are pruned before automix and positions run, so speakers that stopped
        // refreshing are no longer heard.
        speakers.values().removeIf(s -> server.overworld().getGameTime() - s.seen > 20);
        automix(server, now);
        // Pending tracks are kept; a started track is dropped when it runs past its length or when
        // a scheduled fade-out has finished.
        tracks.values().removeIf(t -> t.start != Long.MAX_VALUE
                && (now >= t.start + t.length || t.fadeOut > 0
                && t.fadeOutStart != Long.MAX_VALUE && now >= t.fadeOutStart + t.fadeOut));
        for (var entry : new ArrayList<>(tracks.entrySet())) {
            var t = entry.getValue();
            var wait = waiting.get(t.session);
            if (wait == null) continue;
            wait.players.removeIf(id -> server.getPlayerList().getPlayer(id) == null);
            // allMatch on an empty listener set is true, so with no listeners only light-sync
            // readiness gates the start.
            if (wait.players.stream().allMatch(id -> MediaServer.get(server).ready(id, wait.id))
                    && SoundToLight.get(server.overworld()).ready(server.overworld(), t.channel, wait.id)) {
                long start = Math.max(now + 40, wait.earliest);
                var old = tracks.values().stream().filter(v -> v.session == wait.outgoing).findFirst().orElse(null);
                // The fade is capped by the time the outgoing track has left. Example: wait fade
                // 160, old start 1000 and length 2000 end at 3000; a start of 2900 gives fade 100.
                int fade = old == null ? 0
                        : (int) Math.max(0, Math.min(wait.fade, old.start + old.length - start));
                if (old != null && fade > 0) {
                    // With manual mixing there is no fade, and the outgoing track keeps its
                    // unfaded tail entry from queue.
                    if (RigRuntime.entity(server.getLevel(ResourceKey.create(Registries.DIMENSION, t.dimension)), t.desk) instanceof MusicDeskEntity d && d.manualMix) fade = 0;
                    else tracks.put(tail(old), old.fade(start, fade));
                }
                tracks.put(entry.getKey(), new Playback(t.dimension, t.desk, t.channel, t.session, t.sound,
                        start, t.length, fade, Long.MAX_VALUE, 0));
                waiting.remove(t.session);
            } else if (now > wait.deadline) {
                tracks.remove(entry.getKey());
                waiting.remove(t.session);
                var old = tracks.values().stream().filter(v -> v.session == wait.outgoing).findFirst().orElse(null);
                if (old != null) {
                    tracks.remove(tail(old));
                    tracks.put(key(old), old.fade(Long.MAX_VALUE, 0));
                }
                for (UUID id : wait.players) {
                    ServerPlayer player = server.getPlayerList().getPlayer(id);
                    if (player != null) player.sendSystemMessage(ClubText.component("MP3-Start abgebrochen: Download nicht rechtzeitig fertig."));
                }
            }
        }
        // Waits whose session has no live or parked track are purged; parked ones survive so
        // powerReturned can shift them.
        waiting.keySet().removeIf(id -> tracks.values().stream().noneMatch(t -> t.session == id)
                && suspended.values().stream().noneMatch(v -> v.tracks.values().stream().anyMatch(t -> t.session == id)));
        // Each player gets its own snapshot with the server clock value, holding only
        // same-dimension tracks with at least one audible speaker; players without the snapshot
        // channel are skipped.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.connection == null || !p.connection.hasChannel(MusicSnapshot.TYPE)) continue;
            var audible = new ArrayList<MusicSnapshot.Track>();
            for (var t : tracks.values()) {
                if (!t.dimension.equals(p.level().dimension().identifier())) continue;
                var positions = positions(t, p);
                if (!positions.isEmpty()) audible.add(new MusicSnapshot.Track(t.channel, t.session, t.sound,
                        t.start, t.length, positions, t.fadeIn, t.fadeOutStart, t.fadeOut, volume(server, t)));
            }
            PacketDistributor.sendToPlayer(p, new MusicSnapshot(now, List.copyOf(audible)));
        }
    }

    private record Speaker(Identifier dimension, BlockPos pos, int channel, long seen) {}
    /**
     * start and fadeOutStart use Long.MAX_VALUE for "not set"; length and fade values are in clock
     * ticks.
     */
    private record Playback(Identifier dimension, BlockPos desk, int channel, long session, Identifier sound, long start, int length, int fadeIn, long fadeOutStart, int fadeOut) {
        double gain(long now) { return MixEnvelope.gain(now, start, length, fadeIn, fadeOutStart, fadeOut); }
        /**
         * Returns a copy with a new fade-out and everything else unchanged; fade(Long.MAX_VALUE,
         * 0) clears any fade-out.
         */
        Playback fade(long outStart, int ticks) { return new Playback(dimension, desk, channel, session, sound, start, length, fadeIn, outStart, ticks); }
    }
    /**
     * earliest is the lowest allowed start, and outgoing is the replaced session or -1.
     */
    private record Wait(String id, Set<UUID> players, long deadline, long earliest, int fade, long outgoing) {}

    /**
     * at is the clock value when power was lost; tracks keeps the original map keys so restored
     * entries return to the same slots.
     */
    private record Suspended(long at, Map<String, Playback> tracks) {}

    /**
     * elapsed is clock ticks since start, -1 while the start is pending.
     */
    public record Source(String id, long elapsed) {}
}
