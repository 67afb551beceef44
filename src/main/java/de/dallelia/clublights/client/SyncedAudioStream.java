/*
 * Makes an audio stream start at the current playback position instead of at its beginning. The
 * first prepare or read discards source bytes up to elapsed seconds × sample rate × frame size.
 * After that, reads copy bytes into a new direct buffer, first from the leftover source chunk kept
 * in carry and then from fresh source reads. When the source returns an empty buffer, eof is set
 * and the exhausted callback runs on that read and on every later one.
 */
package de.dallelia.clublights.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.DoubleSupplier;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

public final class SyncedAudioStream implements AudioStream {
    private final AudioStream source;
    private final DoubleSupplier elapsed;
    private final Runnable exhausted;
    /**
     * Bytes discarded so far, compared against each seek target so that repeated seeks only
     * discard the difference.
     */
    private long skipped;
    private boolean aligned, eof;
    /**
     * Starts empty so the first use always pulls from the source; a partly consumed source chunk
     * stays here between calls.
     */
    private ByteBuffer carry = ByteBuffer.allocate(0);

    public SyncedAudioStream(AudioStream source, DoubleSupplier elapsed) { this(source, elapsed, () -> {}); }
    public SyncedAudioStream(AudioStream source, DoubleSupplier elapsed, Runnable exhausted) { this.source = source; this.elapsed = elapsed; this.exhausted = exhausted; }
    public AudioFormat getFormat() { return source.getFormat(); }

    public void prepare() throws IOException { seek(); }

    // Discards source audio up to the current playback position, retrying while that position keeps moving.
    private void seek() throws IOException {
        int frame = getFormat().getFrameSize();
        // Discarding takes time while elapsed keeps advancing, so up to four passes chase the
        // moving target; after the fourth pass it returns anyway.
        for (int pass = 0; pass < 4; pass++) {
            // The cast truncates to whole frames before multiplying by the frame size, which keeps
            // the target frame-aligned: 2.5 s at 44100 Hz with 4-byte frames gives 110250 × 4 =
            // 441000 bytes. Negative elapsed values count as 0.
            long target = (long)(Math.max(0, elapsed.getAsDouble()) * getFormat().getSampleRate()) * frame;
            while (skipped < target && !eof) {
                if (!carry.hasRemaining()) {
                    // Each source read is capped at 64 KiB even when much more must be skipped.
                    carry = source.read((int)Math.min(0x10000, target - skipped));
                    if (!carry.hasRemaining()) { eof = true; break; }
                }
                // Only part of a chunk may be skipped; the rest stays in carry and becomes the
                // start of the first read.
                int n = (int)Math.min(carry.remaining(), target - skipped);
                carry.position(carry.position() + n);
                skipped += n;
            }
            // If elapsed still maps to the same target after skipping, alignment is done;
            // otherwise another pass skips up to the newer position.
            if (target == (long)(Math.max(0, elapsed.getAsDouble()) * getFormat().getSampleRate()) * frame) return;
        }
    }

    public ByteBuffer read(int size) throws IOException {
        // Seeks once more on the first read even after prepare, which only skips whatever time has
        // passed since then.
        if (!aligned) { seek(); aligned = true; }
        ByteBuffer out = ByteBuffer.allocateDirect(size);
        while (out.hasRemaining() && !eof) {
            if (!carry.hasRemaining()) { carry = source.read(out.remaining()); if (!carry.hasRemaining()) { eof = true; break; } }
            int n = Math.min(out.remaining(), carry.remaining());
            // The limit of carry is narrowed so that put copies exactly n bytes, then restored so
            // the rest of the chunk is kept for the next call.
            int limit = carry.limit();
            carry.limit(carry.position() + n);
            out.put(carry);
            carry.limit(limit);
        }
        if (eof) exhausted.run();
        // The flip leaves position 0 and limit at the bytes written, so at end of stream the
        // buffer can be shorter than size, or empty.
        return out.flip();
    }

    public void close() throws IOException { source.close(); }
}
