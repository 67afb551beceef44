/*
 * Adapts MediaPcm to the game's AudioStream, filling each read request with 16-bit samples taken
 * from successive MediaPcm.read() chunks until it returns null.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.MediaPcm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

public final class Mp3AudioStream implements AudioStream {
  private final MediaPcm audio;
  private short[] samples = new short[0];
  private int position;
  private boolean ended;

  public Mp3AudioStream(Path file) throws IOException {
    audio = new MediaPcm(file);
  }

  @Override
  public AudioFormat getFormat() {
    return audio.format;
  }

  @Override
  public ByteBuffer read(int bytes) throws IOException {
    // Samples are written in little-endian order, one short at a time, while at least two bytes of
    // room remain.
    ByteBuffer out = ByteBuffer.allocateDirect(bytes).order(ByteOrder.LITTLE_ENDIAN);
    while (out.remaining() >= 2 && !ended) {
      if (position >= samples.length) {
        if (ended) break;
        samples = audio.read();
        position = 0;
        // A null chunk marks the end; after that every read returns an empty buffer.
        if (samples == null) {
          ended = true;
          break;
        }
      }
      out.putShort(samples[position++]);
    }
    // The buffer is flipped so it covers only the bytes written, e.g. a 4096-byte request with 100
    // samples left returns 200 bytes.
    return out.flip();
  }

  @Override
  public void close() throws IOException {
    audio.close();
  }
}
