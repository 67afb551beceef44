/*
 * Keeps dynamic textures for two sources: painted images keyed by a string and redrawn when their
 * version changes, and media streams decoded on one background thread. Render code asks image or
 * video for a Frame each frame, which marks the entry seen, uploads any ready pixels and, for
 * streams, queues more decoding. expire drops entries unseen for 10 s; reset drops everything and
 * bumps generation so late decode errors are ignored. Worker tasks never touch the maps, only a
 * stream's decoder, frame queue and volatile flags.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import de.dallelia.clublights.VideoDecode;
import de.dallelia.clublights.VideoFrameQueue;
import de.dallelia.clublights.VideoSpectrum;

import java.awt.image.BufferedImage;
import java.nio.ByteOrder;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

public final class VideoTextures {
    public record Frame(Identifier texture,int width,int height){}
    /**
     * One daemon worker with at most 12 waiting tasks; a full queue throws
     * RejectedExecutionException, which callers catch and skip, so the work is tried again on a
     * later call.
     */
    private static final ThreadPoolExecutor WORKER=new ThreadPoolExecutor(1,1,30,TimeUnit.SECONDS,new ArrayBlockingQueue<>(12),r->{Thread t=new Thread(r,"ClubLights-video");t.setDaemon(true);return t;},new ThreadPoolExecutor.AbortPolicy());
    private static final Map<String,Stream> streams=new LinkedHashMap<>(); private static final Map<String,Surface> images=new LinkedHashMap<>(); private static final Logger LOG=LogUtils.getLogger();
    /**
     * serial makes each texture identifier unique; generation counts resets.
     */
    private static int serial; private static long generation;
    /**
     * version starts at Long.MIN_VALUE so the first image call paints unless it passes that exact
     * value; frame() is null until the first upload.
     */
    private static class Surface { Identifier id; DynamicTexture texture; int width,height; int[] transfer; long seen; long version=Long.MIN_VALUE; Frame frame(){ return id==null?null:new Frame(id,width,height); } }
    /**
     * busy allows one decode task per stream at a time, retry holds the time before which no task
     * is queued after a failure, and closed stops a task still running after release.
     */
    private static final class Stream extends Surface { String media; volatile boolean busy,closed; VideoDecode decoder; volatile long retry; final VideoFrameQueue frames=new VideoFrameQueue(); }

    // Recreates the texture when the frame size changes, then uploads the pixels converted to ABGR
    private static void upload(Surface target,VideoDecode.Frame frame){ if(target.texture==null||target.width!=frame.width()||target.height!=frame.height()){ if(target.id!=null)Minecraft.getInstance().getTextureManager().release(target.id); target.width=frame.width(); target.height=frame.height(); target.id=Identifier.fromNamespaceAndPath("clublights","dynamic_video/"+(++serial)); target.texture=new DynamicTexture(()->"ClubLights video",new NativeImage(target.width,target.height,false)); target.transfer=new int[target.width*target.height]; Minecraft.getInstance().getTextureManager().register(target.id,target.texture); }
        // A missing pixel buffer skips the upload. Each pixel is swapped from ARGB to ABGR and
        // written as little-endian ints, so the bytes land in R, G, B, A order.
        NativeImage pixels=target.texture.getPixels(); if(pixels==null)return; for(int i=0;i<target.transfer.length;i++)target.transfer[i]=VideoSpectrum.argbToAbgr(frame.argb()[i]); pixels.getPixelBytes().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(target.transfer); target.texture.upload(); }
    /**
     * The painter runs only on a version change, on the calling thread. After insertion the map
     * may reach 13 entries; the least recently seen one other than this key is then released, so
     * the entry just used is never evicted.
     */
    public static Frame image(String key,long version,Supplier<BufferedImage> painter){ Surface s=images.computeIfAbsent(key,k->new Surface()); s.seen=System.currentTimeMillis(); if(s.version!=version){ BufferedImage image=painter.get(); upload(s,new VideoDecode.Frame(image.getWidth(),image.getHeight(),image.getRGB(0,0,image.getWidth(),image.getHeight(),null,0,image.getWidth()))); s.version=version; } if(images.size()>12){ var old=images.entrySet().stream().filter(e->!e.getKey().equals(key)).min(Comparator.comparingLong(e->e.getValue().seen)).orElseThrow(); release(images.remove(old.getKey())); } return s.frame(); }
    /**
     * Tells whether any open stream showing this media id has uploaded a frame.
     */
    public static boolean hasFrame(String id){ return streams.values().stream().anyMatch(s->id.equals(s.media)&&s.id!=null&&!s.closed); }
    /**
     * A key switching to another media id drops its old stream. At most four streams exist: a
     * fifth needs one unseen for over 5 s to evict, otherwise the stream-limit error is set and
     * null returned.
     */
    public static Frame video(String key,String id,String type,double seconds){ if(!VideoClient.ensure(id))return null; long now=System.currentTimeMillis(); Stream stream=streams.get(key); if(stream==null||!id.equals(stream.media)){ if(stream!=null){release(stream);streams.remove(key);} if(streams.size()>=4){ var old=streams.entrySet().stream().filter(e->now-e.getValue().seen>5000).min(Comparator.comparingLong(e->e.getValue().seen)).orElse(null); if(old==null){VideoClient.status="video.error.streams";return null;} release(streams.remove(old.getKey())); } stream=new Stream(); stream.media=id; streams.put(key,stream); }
        // The wanted time goes to the frame queue and any frame poll returns is uploaded; the
        // result may be the last uploaded frame, or null before the first. Decoding is queued only
        // when idle, past retry, with queue room, and for stills only before anything was shown. A
        // failure delays the stream 30 s and posts the error to the main thread, shown only if no
        // reset happened and the stream is still open.
        stream.seen=now; stream.frames.request(seconds); VideoDecode.Frame due=stream.frames.poll(); if(due!=null)upload(stream,due); boolean motion=type.equals("mp4")||type.equals("gif");
        // Animated media decodes up to four frames ahead per task, still images a single frame
        if(!stream.busy&&now>=stream.retry&&stream.frames.hasRoom()&&(motion||(stream.id==null&&stream.frames.size()==0))){stream.busy=true; Stream chosen=stream; long currentGeneration=generation; try{WORKER.execute(()->{try{if(chosen.closed)return; if(chosen.decoder==null)chosen.decoder=new VideoDecode(VideoClient.file(id),type); double frameDuration=1.0/chosen.decoder.frameRate(); int frames=motion?4:1; for(int i=0;i<frames&&!chosen.closed;i++){ VideoFrameQueue.Ticket ticket=chosen.frames.next(frameDuration); if(ticket==null)return; VideoDecode.Frame decoded=chosen.decoder.frame(ticket.seconds()); chosen.frames.offer(ticket,decoded); } } catch(Exception ex){LOG.warn("ClubLights video decode failed; retry delayed",ex);chosen.retry=System.currentTimeMillis()+30000;Minecraft.getInstance().execute(()->{if(currentGeneration==generation&&!chosen.closed)VideoClient.status=ex.getMessage()==null?"video.error.decode":ex.getMessage();});} finally{chosen.busy=false;}});}catch(RejectedExecutionException ex){stream.busy=false;}} return stream.frame(); }
    /**
     * The decoder is closed on the worker so it runs after any decode task already queued for this
     * stream on the single thread.
     */
    private static void release(Surface s){ if(s==null)return; if(s.id!=null)Minecraft.getInstance().getTextureManager().release(s.id); if(s instanceof Stream stream){ stream.closed=true;stream.frames.clear(); try{WORKER.execute(()->{if(stream.decoder!=null)try{stream.decoder.close();}catch(Exception ignored){}});}catch(RejectedExecutionException ignored){} } }
    /**
     * Both maps drop entries unseen for 10 s or more, releasing their textures.
     */
    public static void expire(){ long now=System.currentTimeMillis(); streams.values().removeIf(s->{ if(now-s.seen<10000)return false; release(s);return true;}); images.values().removeIf(s->{ if(now-s.seen<10000)return false; release(s); return true;}); }
    /**
     * Bumping generation first makes errors from tasks still in flight be ignored.
     */
    public static void reset(){ generation++; for(Stream s:streams.values())release(s); for(Surface s:images.values())release(s); streams.clear();images.clear(); }
}
