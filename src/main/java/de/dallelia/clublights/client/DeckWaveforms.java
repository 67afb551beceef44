package de.dallelia.clublights.client;

import de.dallelia.clublights.PressedDisc;
import de.dallelia.clublights.WaveformPeaks;

import net.minecraft.world.item.ItemStack;

/**
 * Per-disc waveform cache. Analysis runs off the render thread on a single
 * worker, and a bounded LRU cache limits the memory.
 */
public final class DeckWaveforms {
    /* LRU: the least recently used finished analyses yield first when the cache is full */
    private static final int MAX = 128;
    /* LinkedHashMap in access order */
    private static final java.util.Map<String, java.util.concurrent.CompletableFuture<int[]>>
            CACHE = new java.util.LinkedHashMap<>(16, .75f, true);
    /* one worker thread and at most 8 queued analyses; further ones are rejected
       and the deck falls back to a flat line. */
    private static final java.util.concurrent.ThreadPoolExecutor WORKER =
            new java.util.concurrent.ThreadPoolExecutor(1, 1, 30,
                    java.util.concurrent.TimeUnit.SECONDS,
                    new java.util.concurrent.ArrayBlockingQueue<>(8),
                    r -> { var t = new Thread(r, "ClubLights-waveform");
                        // Daemon, so the worker never keeps the JVM alive on exit.
                        t.setDaemon(true); return t; },
                    new java.util.concurrent.ThreadPoolExecutor.AbortPolicy());

    /** Cached peaks, or null while analysing: the deck renders a flat line. */
    private static int[] get(String key, java.util.concurrent.Callable<int[]> load) {
        // In access order a get counts as a use and moves the entry to the end.
        var future = CACHE.get(key);
        if (future == null) {
            /* never grow past MAX: evict a COMPLETED entry - only those have no
               thread behind them, a running one stays. Full of work in progress,
               briefly no entry is added. */
            if (CACHE.size() >= MAX) {
                // Iteration runs from least to most recently used, so this picks the oldest
                // finished entry.
                var done = CACHE.entrySet().stream()
                        .filter(e -> e.getValue().isDone()).findFirst();
                // Nothing is stored, so the next call for this key tries again.
                if (done.isEmpty()) return null;
                CACHE.remove(done.get().getKey());
            }
            try {
                future = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                    try { return load.call(); } catch (Exception e) {
                        throw new java.util.concurrent.CompletionException(e); }
                }, WORKER);
            } catch (java.util.concurrent.RejectedExecutionException full) {
                // The key stays uncached and is retried on a later frame.
                return null; // queue full: degrade to flat, never block
            }
            // Stored before completion so repeated frames reuse the running analysis instead of
            // submitting it again.
            CACHE.put(key, future);
        }
        /* a failed analysis shows a flat line instead of crashing the renderer */
        return future.isDone() && !future.isCompletedExceptionally() ? future.join() : null;
    }

    public static int[] get(String id) {
        // Nothing is cached until the file is available, so once it arrives the next call starts
        // the analysis.
        if (id.isEmpty() || !MediaClient.available(id)) return null;
        return get(id, () -> WaveformPeaks.read(MediaClient.file(id)));
    }

    public static int[] get(ItemStack record) {
        if (record.isEmpty()) return null;
        /* PressedDisc id: order the file - the cache entry fills in after the
           download, through get(id) */
        String id = PressedDisc.id(record);
        // ensure orders the file; get(id) returns null until it is there.
        if (!id.isEmpty()) { MediaClient.ensure(id); return get(id); }
        /* vanilla disc: cached under its asset path */
        java.util.Optional<net.minecraft.core.Holder<net.minecraft.world.item.JukeboxSong>>
                song = net.minecraft.world.item.JukeboxSong.fromStack(record);
        if (song.isEmpty()) return null;
        var mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.sounds.WeighedSoundEvents sounds = mc.getSoundManager()
                .getSoundEvent(song.get().value().soundEvent().value().location());
        if (sounds == null) return null;
        /* fixed seed: always the same variant of the sound */
        net.minecraft.resources.Identifier audio = sounds.getSound(
                net.minecraft.util.RandomSource.create(0L)).getPath();
        java.util.Optional<net.minecraft.server.packs.resources.Resource> res =
                mc.getResourceManager().getResource(audio);
        if (res.isEmpty()) return null;
        /* the "asset:" prefix keeps these keys apart from disc ids */
        return get("asset:" + audio, () -> {
            /* WaveformPeaks reads files: copy the OGG into a temp file */
            java.nio.file.Path tmp = java.nio.file.Files.createTempFile("clublights-waveform-", ".ogg");
            try {
                try (var in = res.get().open())
                { java.nio.file.Files.copy(in, tmp,
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
                return WaveformPeaks.read(tmp);
            } finally { java.nio.file.Files.deleteIfExists(tmp); }
        });
    }

    /**
     * CompletableFuture ignores the interrupt flag, so a running analysis still finishes; its
     * result just has no entry anymore.
     */
    public static void clear() { CACHE.values().forEach(f -> f.cancel(true)); CACHE.clear(); }
}
