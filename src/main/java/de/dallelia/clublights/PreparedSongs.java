/*
 * Runs and caches song analysis in the background: each music ID is analysed from root/ID.mp3 into
 * a profile plus show plan and saved as ID.show-v1.json. request() returns the existing job or
 * schedules one that may reuse the cache. reanalyse() forces a fresh run, chaining at most one
 * pending revision behind a running job. jobs, revisions and cancelled are guarded by this
 * object's monitor and by the callers of schedule(), while worker threads write progress and
 * generations directly into concurrent maps. The pool size comes from analysis-settings.json and
 * can be changed at runtime.
 */
package de.dallelia.clublights;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

public final class PreparedSongs implements AutoCloseable {
    private final Path root;
    private final ThreadPoolExecutor worker;
    /**
     * Current future per ID in insertion order; prune() relies on this order to drop the oldest
     * completed entries first, and a re-put of an existing key keeps its original position.
     */
    private final Map<String, CompletableFuture<Prepared>> jobs = new LinkedHashMap<>();
    /**
     * Futures of forced re-analyses still in flight, including the follow-up futures chained by
     * reanalyse(); a forced result enters jobs only when it succeeds.
     */
    private final Map<String, CompletableFuture<Prepared>> revisions = new HashMap<>();
    /**
     * Cancellation token of the most recently scheduled run per ID; each schedule() call replaces
     * it.
     */
    private final Map<String, AtomicBoolean> cancelled = new HashMap<>();
    /**
     * Concurrent because worker threads write status while callers read it without the monitor.
     */
    private final Map<String, Status> progress = new ConcurrentHashMap<>();
    /**
     * Count of successful forced refreshes per ID, read without the monitor.
     */
    private final Map<String, Long> generations = new ConcurrentHashMap<>();
    /**
     * Completion of the last reanalyseAll batch; it starts completed so the first batch is
     * admitted.
     */
    private CompletableFuture<Void> bulk = CompletableFuture.completedFuture(null);
    private int bulkTotal;

    /**
     * Any failure, such as a missing file, bad JSON or a missing "parallel" key, falls back to 1;
     * valid values are clamped, so 7 becomes 4 and 0 becomes 1.
     */
    private static int parallel(Path root) {
        try (BufferedReader reader = Files.newBufferedReader(root.resolve("analysis-settings.json"))) {
            JsonObject settings = MediaLibrary.JSON.fromJson(reader, JsonObject.class);
            return Math.clamp(settings.get("parallel").getAsInt(), 1, 4);
        } catch (Exception ignored) { return 1; }
    }

    public PreparedSongs(Path root) {
        this.root = root;
        int parallel = parallel(root);
        // Core equals maximum and the queue is unbounded, so extra tasks wait in the queue instead
        // of adding threads; daemon threads do not keep the JVM alive.
        worker = new ThreadPoolExecutor(parallel, parallel, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                runnable -> { Thread thread = new Thread(runnable, "ClubLights-song-analysis"); thread.setDaemon(true); return thread; });
    }

    /**
     * Read from the executor without the monitor, so it is only a snapshot.
     */
    public int activeWorkers() { return worker.getActiveCount(); }
    public synchronized int parallel() { return worker.getCorePoolSize(); }

    /**
     * Persists the value before resizing the pool; an I/O error therefore leaves the pool size
     * unchanged.
     */
    public synchronized void parallel(int value) throws IOException {
        if (value < 1 || value > 4) throw new IllegalArgumentException("Analysis parallel: 1..4");
        Files.createDirectories(root);
        Path candidate = Files.createTempFile(root, "analysis-settings-", ".tmp");
        try {
            // Written to a temp file in the same directory and moved over the settings file, so a
            // reader never sees a half-written file; the finally only deletes the temp file if it
            // was not moved.
            Files.writeString(candidate, "{\"parallel\":" + value + "}");
            replace(candidate, root.resolve("analysis-settings.json"));
        } finally {
            Files.deleteIfExists(candidate);
        }
        // Growing must extend the effective maximum before raising the executor core.
        if (value > worker.getMaximumPoolSize()) {
            worker.setMaximumPoolSize(value);
            worker.setCorePoolSize(value);
        } else {
            worker.setCorePoolSize(value);
            worker.setMaximumPoolSize(value);
        }
    }

    /**
     * Returns 0 until the first forced refresh of the ID completes.
     */
    public long generation(String id) { return generations.getOrDefault(id, 0L); }

    /**
     * The token is checked at the stages inside load(), so a run that is already working finishes
     * its current step first.
     */
    public synchronized void cancel(String id) {
        AtomicBoolean token = cancelled.get(id);
        if (token != null) token.set(true);
        // A running analysis stops at its next check; the saved show is kept.
        progress.put(id, new Status("cancelled", 0, "Cancelled; previous show retained"));
    }

    /**
     * Clears only missing or exceptionally completed jobs, including cancelled ones, so the next
     * request() schedules anew; running or successful jobs are kept.
     */
    public synchronized void retry(String id) {
        CompletableFuture<Prepared> job = jobs.get(id);
        if (job == null || job.isCompletedExceptionally()) {
            jobs.remove(id);
            cancelled.remove(id);
            progress.remove(id);
        }
    }

    /**
     * A failed job stays in jobs and is returned again until retry() clears it.
     */
    public synchronized CompletableFuture<Prepared> request(String id) {
        if (!Mp3Info.validId(id)) return CompletableFuture.failedFuture(new IllegalArgumentException("Invalid music ID"));
        CompletableFuture<Prepared> existing = jobs.get(id);
        if (existing != null) return existing;
        return schedule(id, false);
    }

    /**
     * Forces a fresh analysis. While a first analysis is still running, one follow-up
     * revision is scheduled after it; repeated calls reuse the pending revision.
     */
    public synchronized CompletableFuture<Prepared> reanalyse(String id) {
        // Unlike request(), this also requires the mp3 file to exist.
        if (!Mp3Info.validId(id) || !Files.isRegularFile(root.resolve(id + ".mp3"))) {
            return CompletableFuture.failedFuture(new IllegalArgumentException("Unknown music ID"));
        }
        CompletableFuture<Prepared> pending = revisions.get(id);
        if (pending != null && !pending.isDone()) return pending;
        CompletableFuture<Prepared> previous = jobs.get(id);
        // The token captured here belongs to the running job; because no new schedule() replaces
        // it before the chain fires, a cancel() issued after chaining also cancels the follow-up.
        if (previous != null && !previous.isDone()) {
            CompletableFuture<Prepared> next = new CompletableFuture<>();
            AtomicBoolean token = cancelled.get(id);
            revisions.put(id, next);
            previous.whenComplete((ignored, error) -> {
                // Takes the monitor because the callback may run on a worker thread and schedule()
                // changes guarded maps.
                synchronized (this) {
                    // Two-argument remove only drops this follow-up, and schedule() then registers
                    // its own future in revisions.
                    revisions.remove(id, next);
                    if (token != null && token.get()) {
                        next.completeExceptionally(new CancellationException("Cancelled"));
                        return;
                    }
                    schedule(id, true).whenComplete((value, failure) -> {
                        if (failure == null) next.complete(value);
                        else next.completeExceptionally(failure);
                    });
                }
            });
            return next;
        }
        // With no job yet but a saved show present, a placeholder job loads the saved show so
        // request() callers get it while the forced analysis runs; if that analysis fails, the
        // placeholder stays as the job.
        if (previous == null && Files.isRegularFile(root.resolve(id + ".show-v1.json"))) {
            CompletableFuture<Prepared> placeholder = new CompletableFuture<>();
            jobs.put(id, placeholder);
            worker.execute(() -> {
                try (BufferedReader reader = Files.newBufferedReader(root.resolve(id + ".show-v1.json"))) {
                    Prepared previousShow = MediaLibrary.JSON.fromJson(reader, Prepared.class);
                    // Validates with the version fixed at 3, so only profile and show decide
                    // whether the saved file is usable.
                    if (previousShow == null || !valid(new Prepared(3, previousShow.profile(), previousShow.show())))
                        throw new IOException("Previous show invalid");
                    SongShow.prepare(previousShow.profile(), previousShow.show());
                    FloorMusic.rhythm(previousShow.profile());
                    placeholder.complete(previousShow);
                } catch (Exception exception) {
                    placeholder.completeExceptionally(exception);
                }
            });
        }
        return schedule(id, true);
    }

    /**
     * Duplicates in ids are folded while keeping their order; for example [a, a, b] with b already
     * revising yields Batch(1, 1, 2).
     */
    public synchronized Batch reanalyseAll(Collection<String> ids) {
        LinkedHashSet<String> uniqueIds = new LinkedHashSet<>(ids);
        // Wait until the previous batch has fully drained before admitting a new set.
        if (!bulk.isDone()) return new Batch(0, bulkTotal, bulkTotal);
        ArrayList<CompletableFuture<Prepared>> futures = new ArrayList<>();
        int added = 0, duplicate = 0;
        for (String id : uniqueIds) {
            // IDs that are invalid or have no mp3 are skipped without being counted.
            if (!Mp3Info.validId(id) || !Files.isRegularFile(root.resolve(id + ".mp3"))) continue;
            CompletableFuture<Prepared> active = revisions.get(id);
            if (active != null && !active.isDone()) duplicate++; else added++;
            futures.add(reanalyse(id));
        }
        bulkTotal = added + duplicate;
        // allOf is done once every future is done, failures included, so one failed song still
        // lets the next batch start.
        bulk = CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
        return new Batch(added, duplicate, bulkTotal);
    }

    /**
     * Must be called while holding the monitor, as all callers do; non-forced futures enter jobs
     * at once, forced ones only after success.
     */
    private CompletableFuture<Prepared> schedule(String id, boolean forceRefresh) {
        CompletableFuture<Prepared> future = new CompletableFuture<>();
        if (forceRefresh) revisions.put(id, future); else jobs.put(id, future);
        AtomicBoolean cancellation = new AtomicBoolean();
        cancelled.put(id, cancellation);
        progress.put(id, new Status("waiting", 0, "Waiting"));
        worker.execute(() -> {
            try {
                progress.put(id, new Status("analysis", 0, "Decoding / spectrum"));
                // Analysis units map onto 0..85 %, so 50 units give 50 * 85 / 100 = 42; planning
                // then reports 86 and 95.
                Prepared prepared = load(root, id, units ->
                                progress.put(id, new Status("analysis", (int) (units * 85L / 100L), "Decoding / spectrum")),
                        cancellation::get, forceRefresh, stage -> progress.put(id, new Status("planning", stage, "Planning show")));
                synchronized (this) {
                    // Only a completed new revision may become the current jobs/generation;
                    // cancelled or failed re-analysis keeps the last complete revision.
                    jobs.put(id, CompletableFuture.completedFuture(prepared));
                    // Only forced successes count, so two successful re-analyses give generation
                    // 2.
                    if (forceRefresh) generations.merge(id, 1L, Long::sum);
                    progress.put(id, new Status("complete", 100, "Complete: ~"
                            + Math.round(prepared.show.bpm()) + " BPM / "
                            + prepared.show.cues().size() + " sections"
                            + (prepared.profile.detail() == null ? "" : " / "
                            + prepared.profile.detail().key() + " (estimated)")));
                    future.complete(prepared);
                    // Pruning runs after the new result is stored, and the current ID is exempt.
                    prune(id);
                }
            } catch (Exception exception) {
                // The state is "cancelled" if the token was set and "error" otherwise; a null
                // message falls back to the exception's simple class name.
                progress.put(id, new Status(cancellation.get() ? "cancelled" : "error", 0,
                        exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage()));
                future.completeExceptionally(exception);
            } finally {
                // Removes the entry only if it is still this future, so a follow-up chained
                // meanwhile stays registered.
                synchronized (this) { revisions.remove(id, future); }
            }
        });
        return future;
    }

    /**
     * Keeps at most 8 completed jobs plus any running ones; with 10 completed jobs, the two oldest
     * other than keep are removed.
     */
    private void prune(String keep) {
        int completed = (int) jobs.values().stream().filter(CompletableFuture::isDone).count();
        var iterator = jobs.entrySet().iterator();
        while (iterator.hasNext() && completed > 8) {
            var entry = iterator.next();
            if (!entry.getKey().equals(keep) && entry.getValue().isDone()) { iterator.remove(); completed--; }
        }
    }

    public Status detail(String id) {
        // The default is built on every call, so the file-system check runs even when progress has
        // an entry.
        return progress.getOrDefault(id, Files.isRegularFile(root.resolve(id + ".show-v1.json"))
                ? new Status("saved", 100, "Saved show; verified when loaded")
                : new Status("unanalysed", 0, "Not analysed"));
    }

    /** Status message, with the percentage while work is in progress. */
    public String status(String id) {
        Status s = detail(id);
        // Only percentages strictly between 0 and 100 are shown, for example "Decoding / spectrum
        // (42 %)".
        return s.message() + (s.percent() > 0 && s.percent() < 100 ? " (" + s.percent() + " %)" : "");
    }

    /**
     * Synchronous variant with no progress reporting and no cancellation that reuses a valid
     * cache.
     */
    public static Prepared load(Path root, String id) throws IOException {
        return load(root, id, units -> { }, () -> false, false, stage -> { });
    }

    /**
     * Checks cancellation at the start, after decoding, after planning and after writing, so a
     * cancelled run never replaces the saved show.
     */
    private static Prepared load(Path root, String id, LongConsumer progress,
                                 BooleanSupplier cancelled, boolean forceRefresh, IntConsumer stage) throws IOException {
        if (cancelled.getAsBoolean()) throw new IOException("Cancelled");
        if (!Mp3Info.validId(id)) throw new IOException("Invalid music ID");
        Path cache = root.resolve(id + ".show-v1.json");
        // Only a RuntimeException while parsing the cache leads to a fresh analysis; an
        // IOException from reading it fails the load.
        if (!forceRefresh && Files.isRegularFile(cache)) {
            try (BufferedReader reader = Files.newBufferedReader(cache)) {
                Prepared cached = MediaLibrary.JSON.fromJson(reader, Prepared.class);
                if (valid(cached)) {
                    SongShow.prepare(cached.profile, cached.show);
                    FloorMusic.rhythm(cached.profile);
                    return cached;
                }
            } catch (RuntimeException ignored) {
                // Invalid cache -> recompute below and replace it.
            }
        }
        AudioAnalysis.Profile profile = AudioAnalysis.read(root.resolve(id + ".mp3"), progress, cancelled);
        stage.accept(86);
        if (cancelled.getAsBoolean()) throw new IOException("Cancelled");
        SongShow.Plan show = SongShow.plan(profile);
        stage.accept(95);
        if (cancelled.getAsBoolean()) throw new IOException("Cancelled");
        SongShow.prepare(profile, show);
        FloorMusic.rhythm(profile);
        // New results are always written as version 3.
        Prepared result = new Prepared(3, profile, show);
        if (!valid(result)) throw new IOException("Invalid analysis result");
        // The temp file sits in root so the move to the cache file can be atomic.
        Path candidate = Files.createTempFile(root, id + "-show-", ".tmp");
        try {
            try (BufferedWriter writer = Files.newBufferedWriter(candidate)) { MediaLibrary.JSON.toJson(result, writer); }
            if (cancelled.getAsBoolean()) throw new IOException("Cancelled");
            replace(candidate, cache);
        } finally {
            Files.deleteIfExists(candidate);
        }
        return result;
    }

    /** Moves atomically where the file system supports it. */
    private static void replace(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Accepts versions 1..3 and requires energy, bass and beats to be present with the same length
     * of 1..432000 frames, and energy and bass values within 0..255.
     */
    public static boolean valid(Prepared prepared) {
        if (prepared == null || prepared.version < 1 || prepared.version > 3 || prepared.profile == null) return false;
        AudioAnalysis.Profile profile = prepared.profile;
        if (profile.energy() == null || profile.bass() == null || profile.beats() == null
                || profile.energy().length == 0 || profile.energy().length > 432000
                || profile.energy().length != profile.bass().length || profile.energy().length != profile.beats().length) return false;
        for (int i = 0; i < profile.energy().length; i++) {
            if (profile.energy()[i] < 0 || profile.energy()[i] > 255 || profile.bass()[i] < 0 || profile.bass()[i] > 255) return false;
        }
        if (profile.detail() != null) {
            AudioAnalysis.Detail detail = profile.detail();
            int frames = profile.energy().length;
            // Detail arrays must match the frame count, chroma must have 12 finite non-negative
            // entries, and keyConfidence must be finite within 0..1.
            if (detail.pitch() == null || detail.brightness() == null || detail.flux() == null
                    || detail.voice() == null || detail.mid() == null || detail.high() == null
                    || detail.pitch().length != frames || detail.brightness().length != frames
                    || detail.flux().length != frames || detail.voice().length != frames
                    || detail.mid().length != frames || detail.high().length != frames
                    || detail.chroma() == null || detail.chroma().length != 12
                    || !Double.isFinite(detail.keyConfidence()) || detail.keyConfidence() < 0
                    || detail.keyConfidence() > 1) return false;
            for (double value : detail.chroma()) if (!Double.isFinite(value) || value < 0) return false;
            for (int i = 0; i < frames; i++) {
                // Pitch may range from 0 to 16000; the other detail values must lie within 0..255.
                if (detail.pitch()[i] < 0 || detail.pitch()[i] > 16000
                        || detail.brightness()[i] < 0 || detail.brightness()[i] > 255
                        || detail.flux()[i] < 0 || detail.flux()[i] > 255
                        || detail.voice()[i] < 0 || detail.voice()[i] > 255
                        || detail.mid()[i] < 0 || detail.mid()[i] > 255
                        || detail.high()[i] < 0 || detail.high()[i] > 255) return false;
            }
        }
        // The plan is checked against the same frame count as the profile.
        return SongShow.valid(prepared.show, profile.energy().length);
    }

    @Override
    public synchronized void close() {
        cancelled.values().forEach(value -> value.set(true));
        worker.shutdownNow();
    }

    /**
     * Serialised as JSON into ID.show-v1.json.
     */
    public record Prepared(int version, AudioAnalysis.Profile profile, SongShow.Plan show) { }

    /** Started work plus reused running revisions; total is the observable batch size. */
    public record Batch(int scheduled, int existing, int total) { }

    /**
     * States in use are waiting, analysis, planning, complete, error, cancelled, saved and
     * unanalysed.
     */
    public record Status(String state, int percent, String message) { }
}
