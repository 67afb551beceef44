/*
 * Turns a media file into ARGB frames looked up by time in seconds. The constructor picks one of
 * three modes from the extension: mp4 through jcodec's FrameGrab, gif through ImageIO with the
 * frames composited by hand onto a canvas, and any other image read once as a still.
 * frame(seconds) decodes or composites the frame for that time and scales it down to fit 1280x720.
 * The decoder keeps its position between calls, so playing forward stays cheap and going back
 * means seeking or replaying. close() releases whatever the constructor opened.
 */
package de.dallelia.clublights;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VideoDecode implements AutoCloseable {
    public record Frame(int width, int height, int[] argb) {}

    private FrameGrab video;
    private SeekableByteChannel channel;
    private Picture rgbScratch;
    /**
     * Last decoded mp4 frame; frame() uses its timestamp to choose between stepping forward and
     * seeking.
     */
    private PictureWithMetadata current;
    private ImageReader reader;
    private ImageInputStream input;
    private BufferedImage canvas;
    /**
     * Index of the last gif frame drawn onto canvas, or -1 when nothing has been drawn yet.
     */
    private int gifAt = -1;
    private BufferedImage previous;
    /**
     * Disposal method and rectangle of the last drawn gif frame; they are applied just before the
     * next frame is drawn.
     */
    private String disposal = "";
    private int oldX, oldY, oldW, oldH;
    /**
     * Running end times of the gif frames: delays of 0.1, 0.1 and 0.2 give ends {0.1, 0.2, 0.4}.
     */
    private double[] ends;

    public VideoDecode(Path file, String ext) throws Exception {
        try {
            if (ext.equals("mp4")) {
                channel = NIOUtils.readableChannel(file.toFile());
                video = FrameGrab.createFrameGrab(channel);
            } else {
                input = ImageIO.createImageInputStream(file.toFile());
                Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
                if (!readers.hasNext()) throw new IOException("video.error.image");
                reader = readers.next();
                reader.setInput(input);
                if (ext.equals("gif")) {
                    // Passing true makes the reader scan the whole file to count frames; a count
                    // from 1 to 10000 is accepted.
                    int count = reader.getNumImages(true);
                    if (count < 1 || count > 10000) throw new IOException("video.error.frames");
                    ends = new double[count];
                    double time = 0;
                    for (int i = 0; i < count; i++) {
                        time += VideoProbe.gifDelay(reader.getImageMetadata(i));
                        ends[i] = time;
                    }
                    int w = reader.getWidth(0);
                    int h = reader.getHeight(0);
                    // The logical screen size replaces the first frame's size, because later gif
                    // frames can be placed anywhere on that screen.
                    IIOMetadata meta = reader.getStreamMetadata();
                    if (meta != null) {
                        Element tree = (Element) meta.getAsTree("javax_imageio_gif_stream_1.0");
                        NodeList nodes = tree.getElementsByTagName("LogicalScreenDescriptor");
                        if (nodes.getLength() > 0) {
                            Element screen = (Element) nodes.item(0);
                            w = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
                            h = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
                        }
                    }
                    // Each side must be 1 to 8192 and the area at most 4096*4096 pixels, so
                    // 8192x2048 passes but 8192x4096 fails.
                    if (w < 1 || h < 1 || w > 8192 || h > 8192 || (long) w * h > (long) 4096 * 4096) throw new IOException("video.error.dimensions");
                    canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                } else {
                    // A still is decoded once here, and frame() returns this same canvas every
                    // time.
                    canvas = reader.read(0);
                }
            }
        } catch (Exception error) {
            // Releases whatever was already opened, and drops any close error so the original one
            // is thrown.
            try { close(); } catch (Exception ignored) {}
            throw error;
        }
    }

    public double frameRate() {
        if (video == null) return 30;
        DemuxerTrackMeta meta = video.getVideoTrack().getMeta();
        // Frames divided by duration, with the duration floored at 0.02 and the result clamped to
        // 1..60: 300 frames over 10 seconds gives 30.
        return Math.clamp(meta.getTotalFrames() / Math.max(0.02, meta.getTotalDuration()), 1, 60);
    }

    public Frame frame(double seconds) throws Exception {
        BufferedImage image;
        if (video != null) {
            // Seeks when no frame exists yet, when the time is over 0.08 s before the current
            // frame, or over 1 s after it. With current at 5.0, a request for 5.5 steps forward
            // and 7 seeks.
            if (current == null || seconds < current.getTimestamp() - 0.08 || seconds > current.getTimestamp() + 1) {
                video.seekToSecondPrecise(Math.max(0, seconds));
                current = video.getNativeFrameWithMetadata();
            } else {
                // Decode forward from the current frame, at most 90 frames per call
                int budget = 90;
                // Advances while the current frame ends at or before the requested time; at end of
                // stream the last frame stays.
                while (current != null && current.getTimestamp() + current.getDuration() <= seconds + 1e-8 && budget-- > 0) {
                    PictureWithMetadata next = video.getNativeFrameWithMetadata();
                    if (next == null) break;
                    current = next;
                }
            }
            if (current == null) throw new IOException("video.error.frame");
            Picture pic = current.getPicture();
            // The RGB scratch picture is reused until the frame size changes.
            if (rgbScratch == null || rgbScratch.getWidth() != pic.getWidth() || rgbScratch.getHeight() != pic.getHeight()) {
                rgbScratch = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
            }
            Picture rgb = rgbScratch;
            ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
            int w = pic.getCroppedWidth(), h = pic.getCroppedHeight();
            image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            byte[] data = rgb.getPlaneData(0);
            // Picks the crop offset inside the full decoded plane; with no crop it starts at the
            // corner.
            int ox = pic.getCrop() == null ? 0 : pic.getCrop().getX(), oy = pic.getCrop() == null ? 0 : pic.getCrop().getY();
            int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                int i = ((y + oy) * pic.getWidth() + x + ox) * 3;
                // Three bytes per pixel, interleaved; adding 128 and masking maps each stored byte
                // to 0..255, so -128 becomes 0 and 127 becomes 255.
                pixels[y * w + x] = 0xff000000 | (data[i] + 128 & 255) << 16 | (data[i + 1] + 128 & 255) << 8 | data[i + 2] + 128 & 255;
            }
        } else if (ends != null) {
            // Time wraps around the total length: with ends {0.1, 0.2, 0.4}, 0.55 s becomes 0.15,
            // whose insertion point 1 selects frame 1.
            double t = Math.max(0, seconds) % ends[ends.length - 1];
            int target = Arrays.binarySearch(ends, t);
            if (target < 0) target = -target - 1;
            target = Math.min(target, ends.length - 1);
            // Compositing only builds forward, so an earlier target clears the canvas and replays
            // from frame 0.
            if (target < gifAt) {
                canvas = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
                gifAt = -1;
                disposal = "";
                previous = null;
            }
            while (gifAt < target) gif(++gifAt);
            image = canvas;
        } else {
            image = canvas;
        }
        // Fits inside 1280x720 without enlarging: 1920x1080 scales by 2/3 to 1280x720, while
        // 640x480 stays as it is.
        double scale = Math.min(1.0, Math.min(1280.0 / image.getWidth(), 720.0 / image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
        if (w != image.getWidth() || h != image.getHeight()) {
            BufferedImage resized = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            var g = resized.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            image = resized;
        }
        // An mp4 frame is a new image on every call, so its int array is handed out as is; gif and
        // still canvases are reused, so getRGB copies them.
        return new Frame(w, h, video != null && image.getRaster().getDataBuffer() instanceof DataBufferInt raw ? raw.getData() : image.getRGB(0, 0, w, h, null, 0, w));
    }

    /**
     * Applies the previous frame's disposal, records this frame's rectangle and disposal, saves a
     * copy of the canvas if it will need restoring, then draws the frame over the canvas.
     */
    private void gif(int index) throws IOException {
        var g = canvas.createGraphics();
        if (disposal.equals("restoreToBackgroundColor")) {
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(oldX, oldY, oldW, oldH);
            g.setComposite(AlphaComposite.SrcOver);
        } else if (disposal.equals("restoreToPrevious") && previous != null) {
            g.setComposite(AlphaComposite.Src);
            g.drawImage(previous, 0, 0, null);
            g.setComposite(AlphaComposite.SrcOver);
        }
        Element root = (Element) reader.getImageMetadata(index).getAsTree("javax_imageio_gif_image_1.0");
        Element descriptor = (Element) root.getElementsByTagName("ImageDescriptor").item(0);
        oldX = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
        oldY = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
        oldW = Integer.parseInt(descriptor.getAttribute("imageWidth"));
        oldH = Integer.parseInt(descriptor.getAttribute("imageHeight"));
        NodeList controls = root.getElementsByTagName("GraphicControlExtension");
        // A frame without a graphic control extension counts as "none", so nothing is cleared
        // before the next one.
        disposal = controls.getLength() == 0 ? "none" : ((Element) controls.item(0)).getAttribute("disposalMethod");
        if (disposal.equals("restoreToPrevious")) {
            previous = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
            var copy = previous.createGraphics();
            copy.drawImage(canvas, 0, 0, null);
            copy.dispose();
        }
        g.drawImage(reader.read(index), oldX, oldY, null);
        g.dispose();
    }

    @Override
    public void close() throws IOException {
        // Each resource is checked for null, so this also works on a half-built instance, as the
        // constructor's error path needs.
        if (reader != null) reader.dispose();
        if (input != null) input.close();
        if (channel != null) channel.close();
    }
}
