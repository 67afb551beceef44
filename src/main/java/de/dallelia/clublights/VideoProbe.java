/*
 * Checks an uploaded media file before it is accepted, returning its pixel size and play length or
 * throwing an `IOException` whose message is a "video.error.*" key. MP4 files are read with the
 * jcodec demuxer and must contain an H.264 video track. Every other extension goes through
 * ImageIO, where a GIF's length is the sum of its frame delays and a still image is given 60
 * seconds. Both paths end in `validate`, which applies the same size and duration limits.
 */
package de.dallelia.clublights;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VideoProbe {
  public record Info(int width, int height, double seconds) {}

  /**
   * `extension` is compared exactly, so it must already be lowercase, for example "mp4" or "gif".
   * Only the first video track of an MP4 is examined, and its total duration is taken as the
   * length in seconds.
   */
  public static Info inspect(Path file, String extension) throws IOException {
    if (extension.equals("mp4")) {
      try (FileChannelWrapper channel = NIOUtils.readableChannel(file.toFile());
           MP4Demuxer demux = MP4Demuxer.createMP4Demuxer(channel)) {
        if (demux.getVideoTracks().isEmpty()) throw new IOException("video.error.no_video");
        DemuxerTrackMeta meta = demux.getVideoTracks().getFirst().getMeta();
        if (meta.getCodec() != Codec.H264) throw new IOException("video.error.codec");
        Size size = meta.getVideoCodecMeta().getSize();
        return validate(size.getWidth(), size.getHeight(), meta.getTotalDuration());
      }
    }
    try (ImageInputStream input = ImageIO.createImageInputStream(file.toFile())) {
      Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
      if (!readers.hasNext()) throw new IOException("video.error.image");
      // Only the first reader ImageIO offers is tried, and the `finally` below disposes it even
      // when validation throws.
      ImageReader reader = readers.next();
      try {
        reader.setInput(input);
        int width = reader.getWidth(0), height = reader.getHeight(0);
        double seconds = 60;
        if (extension.equals("gif")) {
          // `getNumImages(true)` may scan the whole file to count frames. The 10,000-frame cap
          // bounds the loop that reads each frame's metadata.
          int count = reader.getNumImages(true);
          if (count < 1 || count > 10_000) throw new IOException("video.error.frames");
          seconds = 0;
          for (int i = 0; i < count; i++) seconds += gifDelay(reader.getImageMetadata(i));
        }
        return validate(width, height, seconds);
      } finally { reader.dispose(); }
    }
  }

  /**
   * GIF delays are stored in hundredths of a second. A `delayTime` of 5 gives 0.05 s, while 1 or 0
   * is raised to the 0.02 s floor. A frame without a graphic control block, or any parse failure,
   * counts as 0.1 s.
   */
  public static double gifDelay(IIOMetadata metadata) {
    try {
      NodeList nodes = ((Element) metadata.getAsTree("javax_imageio_gif_image_1.0"))
          .getElementsByTagName("GraphicControlExtension");
      if (nodes.getLength() <= 0) return .1;
      int delay = Integer.parseInt(((Element) nodes.item(0)).getAttribute("delayTime"));
      return Math.max(.02, delay * .01);
    } catch (Exception e) { return .1; }
  }

  /**
   * Each side must be 1 to 8192 pixels, and the area may not exceed 16,777,216. So 8192×2048
   * passes, but 8192×4096 fails even though both sides are within range. The length must be finite
   * and above 0, up to 21,600 seconds (6 hours).
   */
  private static Info validate(int width, int height, double seconds) throws IOException {
    if (width < 1 || height < 1 || width > 8192 || height > 8192 || (long) width * height > 16_777_216L ||
        !Double.isFinite(seconds) || seconds <= 0 || seconds > 21_600)
      throw new IOException("video.error.size");
    return new Info(width, height, seconds);
  }
}
