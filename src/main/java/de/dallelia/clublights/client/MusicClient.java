/*
 * Plays the server's music snapshot on the client and answers playback queries from the desk UI.
 * Each MusicSnapshot payload replaces the track list and resets a local clock, which now()
 * extrapolates in ticks. On each client tick, tick() walks the tracks and keeps one TrackSound per
 * session. It starts a sound once its start tick has passed and its audio is prepared, and
 * releases sounds whose session is no longer wanted. TrackSound wraps its stream so reading begins
 * at the current track position and follows the speaker mix and gain recomputed on its own tick.
 * The query methods read the same track list and clock.
 */
package de.dallelia.clublights.client;

import com.mojang.logging.LogUtils;

import de.dallelia.clublights.AudioRecovery;
import de.dallelia.clublights.MusicSnapshot;
import de.dallelia.clublights.PlaybackStartGate;
import de.dallelia.clublights.RigRuntime;
import de.dallelia.clublights.SpeakerMix;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Util;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

import org.slf4j.Logger;

public final class MusicClient {
    private static final PlaybackStartGate startGate = new PlaybackStartGate();
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Sounds keyed by session id; entries are added and removed only in tick() and dropped all at
     * once by reset().
     */
    private static final Map<Long, TrackSound> playing = new HashMap<>();
    /**
     * Replaced as a whole by each snapshot, and emptied on a level or connection change or after
     * five seconds without packets.
     */
    private static List<MusicSnapshot.Track> tracks = List.of();

    /**
     * Server tick and System.nanoTime() at the last snapshot; now() is also called from the stream
     * wrappers, whose setup runs on the non-critical IO pool.
     */
    private static volatile long clockTick;
    private static volatile long clockNanos;
    /**
     * Time of the last snapshot, used for the five second staleness check.
     */
    private static long lastPacket;
    /**
     * Last seen connection and level, compared by identity to detect a reconnect or level change.
     */
    private static Object connection;
    private static Object world;

    /**
     * Media id for pressed MP3 tracks: a sound clublights:mp3/abc yields abc. Any other sound
     * yields an empty string, which the rest of the class treats as a built-in sound event.
     */
    private static String media(MusicSnapshot.Track t) {
        return t.sound().getNamespace().equals("clublights") && t.sound().getPath().startsWith("mp3/")
                ? t.sound().getPath().substring(4)
                : "";
    }

    /**
     * Status text for the loudest track on the channel. A start of Long.MAX_VALUE means it is
     * still waiting for downloads, a start still ahead means a synchronized start is pending, and
     * otherwise it is playing; with no track on the channel it reports stopped.
     */
    public static String state(int channel) {
        return tracks.stream().filter(t -> t.channel() == channel)
                .sorted(Comparator.comparingDouble((MusicSnapshot.Track t) -> t.gain(now())).reversed()).findFirst()
                .map(t -> t.start() == Long.MAX_VALUE ? "Warte auf Downloads / Songshow ..."
                        : now() < t.start() ? "Synchroner Start in 2 Sekunden ..." : "Wiedergabe laeuft")
                .orElse("Gestoppt");
    }

    /**
     * Media id of the audible track with the highest current gain, or empty when no track has gain
     * above zero or the loudest is not an MP3.
     */
    public static String currentId(int channel) {
        return tracks.stream()
                .filter(t -> t.channel() == channel && t.gain(now()) > 0)
                .max(Comparator.comparingDouble(t -> t.gain(now())))
                .map(MusicClient::media)
                .orElse("");
    }

    /**
     * Tracks of one session inside their play window, converting ticks at 20 per second: start
     * 1000, length 3600 and time 1300 give 15 s of 180 s. Session 0 matches nothing.
     */
    public static List<Playback> playbackSession(long session) {
        double time = now();
        return tracks.stream()
                .filter(t -> session != 0 && t.session() == session && t.start() != Long.MAX_VALUE
                        && time >= t.start() && time < t.start() + t.length())
                .map(t -> new Playback(media(t), Math.max(0, (time - t.start()) / 20), t.length() / 20.0,
                        t.gain(time)))
                .toList();
    }

    /**
     * Same play window as playbackSession but selected by channel, dropping silent tracks and
     * ordering the loudest first.
     */
    public static List<Playback> playback(int channel) {
        double time = now();
        return tracks.stream()
                .filter(t -> t.channel() == channel && t.start() != Long.MAX_VALUE
                        && time >= t.start() && time < t.start() + t.length() && t.gain(time) > 0)
                .sorted(Comparator.comparingDouble((MusicSnapshot.Track t) -> t.gain(time)).reversed())
                .map(t -> new Playback(media(t), Math.max(0, (time - t.start()) / 20), t.length() / 20.0,
                        t.gain(time)))
                .toList();
    }

    /**
     * Stops or discards every sound and clears the start gate.
     */
    private static void reset() {
        startGate.clear();

        for (TrackSound s : playing.values()) {
            s.release();
        }

        playing.clear();
    }

    /**
     * Drops cached waveforms and all sounds after the sound engine loads; the next tick recreates
     * sounds from the current track list.
     */
    public static void reload(SoundEngineLoadEvent e) {
        DeckWaveforms.clear();
        reset();
    }

    // Server tick extrapolated from the last snapshot, at 50 ms per tick.
    static double now() {
        // Example: 100 ms after a snapshot at tick 400 this returns 402.0.
        return clockTick + (System.nanoTime() - clockNanos) / 50_000_000.0;
    }

    public static void register(RegisterClientPayloadHandlersEvent e) {
        // The clock and the track list are replaced together on each payload, and lastPacket feeds
        // the staleness check.
        e.register(MusicSnapshot.TYPE, (p, context) -> {
            clockTick = p.tick();
            clockNanos = System.nanoTime();
            lastPacket = clockNanos;
            tracks = p.tracks();
        });
    }

    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();

        // With no level or player, or after a change of connection or level, all sounds and tracks
        // are dropped. The new identities are stored, so only the first tick after a change
        // resets, unless level or player stays null.
        if (mc.level == null || mc.player == null || connection != mc.getConnection() || world != mc.level) {
            reset();
            tracks = List.of();
            connection = mc.getConnection();
            world = mc.level;
            return;
        }

        // While paused, nothing starts, stops or restarts.
        if (mc.isPaused()) {
            return;
        }

        // Emptying tracks leaves wanted empty, so the cleanup loop below releases every sound.
        if (System.nanoTime() - lastPacket > 5_000_000_000L && !tracks.isEmpty()) {
            LOG.warn("ClubLights audio state absent for over 5 seconds; suspending local playback");
            tracks = List.of();
        }

        // Limits the start gate to sessions present in the current snapshot.
        startGate.retain(tracks.stream().map(MusicSnapshot.Track::session).collect(Collectors.toSet()));

        HashSet<Long> wanted = new HashSet<>();

        for (MusicSnapshot.Track t : tracks) {
            String id = media(t);
            boolean mp3 = !id.isEmpty();

            // Skips MP3s that MediaClient.ensure does not report ready, tracks past their end, and
            // built-in sounds before their start. MP3 tracks are created ahead of their start so
            // decoding can run early. An unknown start (Long.MAX_VALUE) is never treated as ended.
            if (mp3 && !MediaClient.ensure(id)
                    || t.start() != Long.MAX_VALUE && now() >= t.start() + t.length()
                    || !mp3 && now() < t.start()) {
                continue;
            }

            // Only sessions that reach this point survive the cleanup loop.
            wanted.add(t.session());
            TrackSound old = playing.get(t.session());

            if (old != null && old.track.session() != t.session()) {
                old.release();
                playing.remove(t.session());
                old = null;
            }

            // AudioRecovery decides from the sound's flags, engine activity, time since play and
            // the track window whether to replace it. The fresh instance prepares its stream again
            // and resumes at the current position.
            if (old != null && AudioRecovery.restart(old.started, old.failed, mc.getSoundManager().isActive(old),
                    old.exhausted, System.nanoTime() - old.startedNanos, now(), t.start(), t.length())) {
                LOG.warn("ClubLights restarting inactive audio session {} at {} seconds", t.session(),
                        Math.max(0, (now() - t.start()) / 20));
                old.release();
                old = new TrackSound(t, id);
                playing.put(t.session(), old);
            }
            if (old == null) {
                old = new TrackSound(t, id);
                playing.put(t.session(), old);
            } else {
                // Updating track lets the running sound follow new gain, speakers and start time.
                old.track = t;
            }

            // Starts once only, after the start tick has passed and any MP3 decode has finished.
            if (!old.started && !old.failed && t.start() != Long.MAX_VALUE && now() >= t.start()
                    && (old.prepared == null || old.prepared.isDone())) {
                // A failed decode marks the sound failed, so it is never retried while the session
                // stays listed; it stays in wanted and is not released.
                if (old.prepared != null && old.prepared.isCompletedExceptionally()) {
                    old.failed = true;
                    LOG.warn("ClubLights audio preparation failed for session {}", t.session(),
                            old.prepared.handle((value, error) -> error).join());
                    MediaClient.status = "MP3 konnte nicht decodiert werden.";
                    continue;
                }

                // startedNanos gives AudioRecovery the time since play.
                old.started = true;
                old.startedNanos = System.nanoTime();
                mc.getSoundManager().play(old);
            }
        }

        Iterator<Map.Entry<Long, TrackSound>> it = playing.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Long, TrackSound> entry = it.next();

            if (!wanted.contains(entry.getKey())) {
                entry.getValue().release();
                it.remove();
            }
        }
    }

    /**
     * Seconds and duration are in seconds; gain is the track gain at the query time.
     */
    public record Playback(String id, double seconds, double duration, double gain) {
    }

    /**
     * Engine-ticked sound for one session; its volume and stereo mix are recomputed on each tick
     * and read by the stream wrappers.
     */
    private static final class TrackSound extends AbstractTickableSoundInstance {
        /**
         * Read by the stream wrappers, whose setup runs on the non-critical IO pool.
         */
        volatile MusicSnapshot.Track track;
        volatile SpeakerMix.Gains mix = new SpeakerMix.Gains(0, 0);
        final String id;
        /**
         * Decoded, position-aligned MP3 stream started in the constructor; null for built-in
         * sounds.
         */
        final CompletableFuture<AudioStream> prepared;
        boolean started, failed;
        /**
         * Set by the SyncedAudioStream callback and passed to AudioRecovery.
         */
        volatile boolean exhausted;
        long startedNanos;

        TrackSound(MusicSnapshot.Track t, String id) {
            super(SoundEvent.createVariableRangeEvent(t.sound()), SoundSource.RECORDS,
                    SoundInstance.createUnseededRandom());

            track = t;
            this.id = id;
            // No attenuation and a relative position at the origin, so loudness comes only from
            // track gain and the speaker mix, not from listener distance.
            attenuation = Attenuation.NONE;
            relative = true;
            volume = 1;
            z = y = x = 0;
            // Fills volume and mix before the first play.
            tick();
            // The IOException is wrapped so the future completes exceptionally, which tick()
            // detects and reports.
            prepared = id.isEmpty()
                    ? null
                    : CompletableFuture.supplyAsync(() -> {
                        try {
                            return aligned(new Mp3AudioStream(MediaClient.file(id)));
                        } catch (IOException exception) {
                            throw new CompletionException(exception);
                        }
                    }, Util.nonCriticalIoPool());
        }

        /**
         * A started sound is stopped through the engine. An unstarted one closes its prepared
         * stream once decoding succeeds, since the engine never received it.
         */
        void release() {
            if (started) {
                Minecraft.getInstance().getSoundManager().stop(this);
            } else if (prepared != null) {
                prepared.thenAccept(stream -> {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                });
            }
        }

        /**
         * Makes reading begin at the seconds elapsed since start, or 0 while the start is unknown;
         * at tick 1300 with start 1000 that is 15 s. If prepare fails, the wrapper is closed
         * before rethrowing.
         */
        private AudioStream aligned(AudioStream source) throws IOException {
            SyncedAudioStream aligned = new SyncedAudioStream(source,
                    () -> track.start() == Long.MAX_VALUE ? 0
                            : Math.max(0, (MusicClient.now() - track.start()) / 20.0),
                    () -> exhausted = true);

            try {
                aligned.prepare();
                return new SpatialAudioStream(aligned, () -> mix);
            } catch (IOException exception) {
                try {
                    aligned.close();
                } catch (IOException ignored) {
                }

                throw exception;
            }
        }

        @Override
        public WeighedSoundEvents resolve(SoundManager manager) {
            // MP3s bypass the sound registry: the sound is built from the track location as a
            // stream with volume and pitch 1, and the empty event is returned.
            if (!id.isEmpty()) {
                sound = new Sound(track.sound(), ConstantFloat.of(1), ConstantFloat.of(1), 1, Sound.Type.FILE,
                        true, false, 64);
                return SoundManager.INTENTIONALLY_EMPTY_SOUND_EVENT;
            }

            // Built-in sounds keep the variant chosen by the registry but are forced to stream at
            // volume and pitch 1, so their audio comes through getStream.
            WeighedSoundEvents event = super.resolve(manager);

            if (sound != null) {
                sound = new Sound(sound.getLocation(), ConstantFloat.of(1), ConstantFloat.of(1), 1,
                        Sound.Type.FILE, true, false, 64);
            }

            return event;
        }

        @Override
        public boolean canStartSilent() {
            // Lets a track whose gain is zero at its start still begin, so it stays in step for a
            // later fade in.
            return true;
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();

            // Without a player there is no listener position for the mix.
            if (mc.player == null) {
                stop();
                return;
            }

            SpeakerMix.Gains gains = SpeakerMix.gains(track.speakers(), mc.player.getEyePosition(),
                    mc.player.getYRot(), p -> RigRuntime.point(mc.level, p, Vec3.atCenterOf(p), 0));
            volume = (float) track.gain(MusicClient.now());
            mix = new SpeakerMix.Gains(gains.left(), gains.right());

            // Stops at the track's end tick even if audio remains.
            if (track.start() != Long.MAX_VALUE && MusicClient.now() >= track.start() + track.length()) {
                stop();
            }
        }

        @Override
        public CompletableFuture<AudioStream> getStream(SoundBufferLibrary library, Sound sound, boolean looping) {
            // MP3 streams were prepared in the constructor. Built-in sounds are loaded non-looping
            // from the library and aligned on the IO pool.
            if (prepared != null) {
                return prepared;
            }

            return library.getStream(sound.getPath(), false)
                    .thenApplyAsync(stream -> {
                        try {
                            return aligned(stream);
                        } catch (IOException exception) {
                            throw new CompletionException(exception);
                        }
                    }, Util.nonCriticalIoPool());
        }
    }
}
