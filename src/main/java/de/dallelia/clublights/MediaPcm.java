/*
 * Opens an audio file and hands out interleaved 16-bit signed little-endian PCM in blocks through
 * `read`, which returns null at end of stream. The constructor sniffs the first 12 bytes to choose
 * one backend: WAV, FLAC, MP4/AAC, Ogg, or MP3 as the fallback. It sets that backend's fields, and
 * `read` dispatches on whichever is non-null. For MP3 and MP4 the constructor decodes one frame to
 * learn the output `format` and parks it in `first`, which `read` returns before decoding anything
 * else. `close` releases the backend and the source stream.
 */
package de.dallelia.clublights;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public final class MediaPcm implements AutoCloseable {
    /**
     * `first` holds a block decoded during construction; `decoder` serves only the MP3 path;
     * `format` describes every block `read` returns.
     */
    private final InputStream source; private AudioInputStream pcm; private Bitstream bits; private VorbisPcm vorbis; private org.jflac.FLACDecoder flac; private org.jcodec.containers.mp4.demuxer.MP4Demuxer mp4; private org.jcodec.common.DemuxerTrack track; private org.jcodec.codecs.aac.AACDecoder aac; private org.jcodec.common.io.SeekableByteChannel channel; private final Decoder decoder=new Decoder(); private short[] first; public final AudioFormat format;
    // picks the decoder from the file's magic bytes; anything unrecognised is treated as MP3
    public MediaPcm(Path path) throws IOException { source=new BufferedInputStream(Files.newInputStream(path)); source.mark(16); byte[] magic=source.readNBytes(12); source.reset();
        // The mark/read/reset lets the chosen decoder see the stream from byte 0. WAV input is
        // converted to 16-bit through AudioSystem. FLAC keeps up to 24 bits and is scaled in
        // `read`. MP4 is read through its own channel on the path, not through `source`, and its
        // first AAC frame is decoded into a 64 KiB buffer to find the format.
        try { if(magic.length>=12&&new String(magic,0,4,StandardCharsets.US_ASCII).equals("RIFF")&&new String(magic,8,4,StandardCharsets.US_ASCII).equals("WAVE")) { var input=AudioSystem.getAudioInputStream(source); var f=input.getFormat(); if(f.getChannels()<1||f.getChannels()>2||f.getSampleRate()<8_000||f.getSampleRate()>192_000) throw new IOException("WAV: mono/stereo, 8–192 kHz required."); format=new AudioFormat(f.getSampleRate(),16,f.getChannels(),true,false); if(!AudioSystem.isConversionSupported(format,f)) throw new IOException("Unsupported WAV encoding; use PCM WAV."); pcm=AudioSystem.getAudioInputStream(format,input); } else if(magic.length>=4&&new String(magic,0,4,StandardCharsets.US_ASCII).equals("fLaC")) { flac=new org.jflac.FLACDecoder(source); flac.readMetadata(); var f=flac.getStreamInfo(); if(f.getChannels()<1||f.getChannels()>2||f.getSampleRate()<8000||f.getSampleRate()>192000||f.getBitsPerSample()>24) throw new IOException("FLAC: mono/stereo, 8-192 kHz, up to 24 bit required."); format=new AudioFormat(f.getSampleRate(),16,f.getChannels(),true,false); } else if(magic.length>=8&&new String(magic,4,4,StandardCharsets.US_ASCII).equals("ftyp")) { channel=org.jcodec.common.io.NIOUtils.readableChannel(path.toFile()); mp4=org.jcodec.containers.mp4.demuxer.MP4Demuxer.createMP4Demuxer(channel); if(mp4.getAudioTracks().isEmpty()) throw new IOException("MP4 contains no audio track."); track=mp4.getAudioTracks().getFirst(); if(track.getMeta().getCodec()!=org.jcodec.common.Codec.AAC) throw new IOException("MP4 currently requires AAC audio."); aac=new org.jcodec.codecs.aac.AACDecoder(track.getMeta().getCodecPrivate()); var packet=track.nextFrame(); if(packet==null) throw new IOException("Empty MP4 audio."); var frame=aac.decodeFrame(packet.getData(),java.nio.ByteBuffer.allocate(65_536)); var f=frame.getFormat(); if(f.getChannels()<1||f.getChannels()>2||f.getSampleSizeInBits()!=16) throw new IOException("MP4 AAC must be mono/stereo."); format=new AudioFormat(f.getSampleRate(),16,f.getChannels(),true,false); first=shorts(frame.getData()); } else if(magic.length>=4&&new String(magic,0,4,StandardCharsets.US_ASCII).equals("OggS")) { vorbis=new VorbisPcm(source); format=new AudioFormat(vorbis.rate(),16,vorbis.channels(),true,false); }
            else { bits=new Bitstream(source); first=mp3(); if(first==null) throw new IOException("No playable audio frames."); format=new AudioFormat(decoder.getOutputFrequency(),16,decoder.getOutputChannels(),true,false); } } catch(UnsupportedAudioFileException|IllegalArgumentException e) { if(channel!=null) channel.close(); source.close(); throw new IOException("Unsupported audio encoding.",e); } catch(IOException e) { if(channel!=null) channel.close(); source.close(); throw e; } }
    /**
     * The copy keeps only `getBufferLength()` samples, since the decoder's buffer can be longer.
     * `closeFrame` advances the bitstream to the next header.
     */
    private short[] mp3() throws IOException { try { Header h=bits.readFrame(); if(h==null) return null; SampleBuffer b=(SampleBuffer)decoder.decodeFrame(h,bits); short[] result=Arrays.copyOf(b.getBuffer(),b.getBufferLength()); bits.closeFrame(); return result; } catch(JavaLayerException e) { throw new IOException("Audio decoding failed.",e); } }
    /**
     * FLAC samples are scaled to 16 bits: a 24-bit 8388607 shifts right 8 to 32767, and an 8-bit
     * 127 shifts left 8 to 32512. Any bad frame aborts the read. For WAV the high byte is
     * sign-extended by `<<8`, so bytes 0x00,0xFF give -256. Each WAV read takes up to 4096 frames.
     */
    public short[] read() throws IOException { if(first!=null) { short[] result=first; first=null; return result; } if(flac!=null) { var frame=flac.readNextFrame(); if(frame==null) return null; if(flac.getBadFrames()>0) throw new IOException("Corrupt FLAC frame."); int channels=frame.header.channels,bits=frame.header.bitsPerSample; short[] out=new short[frame.header.blockSize*channels]; var data=flac.getChannelData(); for(int i=0;i<frame.header.blockSize;i++) for(int c=0;c<channels;c++) { int v=data[c].getOutput()[i]; out[i*channels+c]=(short)Math.clamp(bits>16?(long)(v>>(bits-16)):v<<(16-bits),-32768,32767); } return out; } if(mp4!=null) { var packet=track.nextFrame(); return packet==null?null:shorts(aac.decodeFrame(packet.getData(),java.nio.ByteBuffer.allocate(65_536)).getData()); } if(vorbis!=null) return vorbis.read(); if(pcm==null) return mp3(); byte[] bytes=pcm.readNBytes(4096*format.getFrameSize()); if(bytes.length==0) return null; short[] result=new short[bytes.length/2]; for(int i=0;i<result.length;i++) result[i]=(short)((bytes[i*2]&255)|(bytes[i*2+1]<<8)); return result; }
    /**
     * Reads from the buffer's position to its limit as little-endian pairs; an odd trailing byte
     * is ignored.
     */
    private static short[]shorts(java.nio.ByteBuffer b){b.order(java.nio.ByteOrder.LITTLE_ENDIAN);short[]out=new short[b.remaining()/2];for(int i=0;i<out.length;i++)out[i]=b.getShort();return out;}
    /**
     * For streamed formats this is `available()` on the buffered source, an estimate rather than
     * an exact count. For MP4 it is the channel's size minus its position.
     */
    public int remaining() throws IOException { return channel==null?source.available():(int)Math.max(0,channel.size()-channel.position()); }
    /**
     * Closes each backend that was opened, then the source; a BitstreamException from MP3 is
     * wrapped as an IOException.
     */
    @Override public void close() throws IOException { if(mp4!=null)mp4.close(); if(vorbis!=null)vorbis.close(); if(pcm!=null)pcm.close(); if(bits!=null)try{bits.close();}catch(javazoom.jl.decoder.BitstreamException e){throw new IOException(e);} source.close(); }
}
