/*
 * Decodes an Ogg Vorbis stream into interleaved 16-bit PCM using the JOgg and JOrbis libraries.
 * The constructor reads pages until all three Vorbis header packets are parsed, and rejects
 * streams that are not mono or stereo at 8–192 kHz. After that, each read returns the next block
 * of samples, and close releases the decoder state. page is the only code that reads the
 * InputStream, feeding it 8192 bytes at a time into the sync state shared by the constructor and
 * read.
 */
package de.dallelia.clublights;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;

final class VorbisPcm {
    private final InputStream input;
    private final SyncState sync = new SyncState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final StreamState stream = new StreamState();
    private final Info info = new Info();
    private final Comment comment = new Comment();
    private final DspState dsp = new DspState();
    private final Block block = new Block(dsp);
    /**
     * JOrbis fills pcm[0] with one float array per channel, and fills index with each channel's
     * start offset within that array.
     */
    private final float[][][] pcm = new float[1][][];
    private int[] index;
    private boolean eof;

    VorbisPcm(InputStream in) throws IOException {
        input = in;
        sync.init();
        info.init();
        comment.init();
        if (!page()) throw new IOException("Empty OGG.");
        stream.init(page.serialno());
        stream.pagein(page);
        // Header packets may span several pages, so a new page is pulled in whenever no complete
        // packet is ready.
        for (int h = 0; h < 3; h++) {
            while (stream.packetout(packet) != 1) {
                if (!page()) throw new IOException("Truncated OGG headers.");
                stream.pagein(page);
            }
            if (info.synthesis_headerin(comment, packet) != 0)
                throw new IOException("OGG must contain Vorbis audio (Opus unsupported).");
        }
        if (info.channels < 1 || info.channels > 2 || info.rate < 8000 || info.rate > 192000)
            throw new IOException("OGG must be mono/stereo, 8\u2013192 kHz.");
        dsp.synthesis_init(info);
        block.init(dsp);
        index = new int[info.channels];
    }

    int rate() {
        return info.rate;
    }

    int channels() {
        return info.channels;
    }

    /**
     * Returns true once a whole page is in page, or false if the input ends first; a pageout
     * result of 0 means more bytes are needed.
     */
    private boolean page() throws IOException {
        while (true) {
            int result = sync.pageout(page);
            if (result == 1) return true;
            if (result < 0) throw new IOException("Corrupt OGG page.");
            int at = sync.buffer(8192);
            int n = input.read(sync.data, at, 8192);
            if (n < 0) return false;
            sync.wrote(n);
        }
    }

    short[] read() throws IOException {
        while (true) {
            int n = dsp.synthesis_pcmout(pcm, index);
            if (n > 0) {
                // At most 4096 sample frames are returned per call; the rest stay in the decoder,
                // because synthesis_read marks only n as consumed.
                n = Math.min(n, 4096);
                short[] out = new short[n * info.channels];
                for (int i = 0; i < n; i++)
                    for (int c = 0; c < info.channels; c++)
                        out[i * info.channels + c] = (short) Math.clamp(
                                Math.round(pcm[0][c][index[c] + i] * 32767F), -32768, 32767);
                dsp.synthesis_read(n);
                return out;
            }
            int result = stream.packetout(packet);
            if (result == 1) {
                if (block.synthesis(packet) != 0) throw new IOException("Invalid Vorbis packet.");
                dsp.synthesis_blockin(block);
            } else if (result < 0) {
                throw new IOException("Missing Vorbis packet.");
            } else if (eof || !page()) {
                return null;
            } else {
                stream.pagein(page);
                eof = page.eos() != 0;
            }
        }
    }

    /**
     * Releases the decoder state; the InputStream passed to the constructor is not closed here.
     */
    void close() {
        block.clear();
        dsp.clear();
        stream.clear();
        info.clear();
        sync.clear();
    }
}
