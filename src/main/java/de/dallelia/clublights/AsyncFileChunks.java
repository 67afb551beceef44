/*
 * Turns blocking chunk reads into a poll loop. The first poll for an offset submits a read to the
 * executor and returns null, and later polls with that offset return null until the read finishes.
 * The finishing poll returns the bytes and clears the pending read, so the next poll starts
 * another. Only one read is outstanding per instance, and its offset is kept in requested. A full
 * executor queue also yields null, so callers just poll again.
 */
package de.dallelia.clublights;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Reads file chunks on a small bounded I/O pool. Callers only poll the pending future; if the
 * queue is saturated, poll returns null and the caller retries later.
 */
public final class AsyncFileChunks implements AutoCloseable {
    @FunctionalInterface interface Reader { byte[] read(long offset, int length) throws IOException; }

    /**
     * Shared by every instance: two daemon threads and a queue of 64 tasks, where the abort policy
     * makes overflow throw RejectedExecutionException, which poll treats as busy.
     */
    private static final ExecutorService IO = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(64), r -> {
                var t = new Thread(r, "ClubLights-media-transfer");
                t.setDaemon(true);
                return t;
            }, new ThreadPoolExecutor.AbortPolicy());

    private final Executor executor;
    private final Reader reader;
    private CompletableFuture<byte[]> pending;
    private boolean closed;
    private long requested;

    public AsyncFileChunks(Path file) {
        // Each chunk opens the file anew and loops until the buffer is full, since one read may
        // return fewer bytes; end of file before that is an error.
        this(IO, (offset, length) -> {
            try (FileChannel channel = FileChannel.open(file, StandardOpenOption.READ)) {
                channel.position(offset);
                var buffer = ByteBuffer.allocate(length);
                while (buffer.hasRemaining()) {
                    if (channel.read(buffer) < 0) throw new EOFException("Media file truncated");
                }
                return buffer.array();
            }
        });
    }

    AsyncFileChunks(Executor executor, Reader reader) {
        this.executor = executor;
        this.reader = reader;
    }

    public byte[] poll(long offset, int length) throws IOException {
        if (closed) return null;
        if (pending == null) {
            requested = offset;
            try {
                pending = CompletableFuture.supplyAsync(() -> {
                    try { return reader.read(offset, length); }
                    catch (IOException ex) { throw new CompletionException(ex); }
                }, executor);
                return null;
            } catch (RejectedExecutionException busy) {
                return null;
            }
        }
        // Polling a different offset while a read is pending fails, rather than returning bytes
        // for the wrong position.
        if (requested != offset) throw new IOException("Media transfer offset changed");
        if (!pending.isDone()) return null;
        // pending is cleared on success and on failure, so a failed read is reported once and the
        // next poll submits a new one.
        try { return pending.join(); }
        catch (CompletionException ex) { throw new IOException("Media read failed", ex.getCause()); }
        finally { pending = null; }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        // cancel(false) does not interrupt a read already running; its result is simply dropped.
        if (pending != null) pending.cancel(false);
        pending = null;
    }
}
