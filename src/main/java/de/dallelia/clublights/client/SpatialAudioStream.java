/*
 * Wraps another AudioStream and accepts only signed 16-bit PCM with one or two channels; any other
 * format throws from the constructor. Output is stereo little-endian 16-bit at the source's sample
 * rate. Each read fetches new gains from the supplier and ramps from the gains used by the
 * previous read, so a position change never jumps within one buffer.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.SpeakerMix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Supplier;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/** Mixes 16-bit PCM down to mono and outputs stereo with left/right gains, interpolated across each buffer. */
public final class SpatialAudioStream implements AudioStream {
    private final AudioStream source; private final AudioFormat format; private final Supplier<SpeakerMix.Gains> gains; private SpeakerMix.Gains previous;
    /**
     * previous is seeded from the supplier, so the first read ramps from the gains current at
     * construction.
     */
    public SpatialAudioStream(AudioStream source,Supplier<SpeakerMix.Gains> gains) throws IOException {this.source=source;this.gains=gains;AudioFormat f=source.getFormat();if(f.getSampleSizeInBits()!=16||!f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)||f.getChannels()<1||f.getChannels()>2)throw new IOException("Unsupported speaker PCM format");format=new AudioFormat(f.getSampleRate(),16,2,true,false);previous=gains.get();}
    public AudioFormat getFormat(){return format;}
    /**
     * Output uses 4 bytes per frame, so at most requested/4 frames are read, capped at one second
     * of audio; for 8192 bytes at 44100 Hz that is 2048 frames. frames is recounted from what the
     * source returned. Gains reach next exactly on the last frame: left 0.2 to 1.0 over 4 frames
     * gives 0.4, 0.6, 0.8, 1.0. Stereo input is averaged first, and results are clamped to the
     * short range.
     */
    public ByteBuffer read(int requested) throws IOException {AudioFormat f=source.getFormat();int frames=Math.min(requested/4,Math.max(1,(int)format.getSampleRate()));ByteBuffer input=source.read(frames*f.getFrameSize()).order(f.isBigEndian()?ByteOrder.BIG_ENDIAN:ByteOrder.LITTLE_ENDIAN);frames=input.remaining()/f.getFrameSize();ByteBuffer output=ByteBuffer.allocateDirect(frames*4).order(ByteOrder.LITTLE_ENDIAN);SpeakerMix.Gains next=gains.get();for(int i=0;i<frames;i++){double mono=input.getShort();if(f.getChannels()==2)mono=(mono+input.getShort())/2.0;double mix=(i+1.0)/frames,l=previous.left()+(next.left()-previous.left())*mix,r=previous.right()+(next.right()-previous.right())*mix;output.putShort((short)Math.clamp(Math.round(mono*l),Short.MIN_VALUE,Short.MAX_VALUE));output.putShort((short)Math.clamp(Math.round(mono*r),Short.MIN_VALUE,Short.MAX_VALUE));}previous=next;return output.flip();}
    public void close() throws IOException{source.close();}
}
