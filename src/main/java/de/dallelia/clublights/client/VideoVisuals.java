/*
 * Renders the 640x360 image a video screen shows, chosen by the receiver's view code. frame
 * decides whether a view draws anything and passes a cache key, a version number and a supplier to
 * VideoTextures.image; the supplier either loads a test card or calls draw. draw paints a fading
 * logo, a boot progress bar, audio-reactive artwork or a status message. Logo and test-card images
 * are loaded lazily into static fields and reused.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.VideoArtwork;
import de.dallelia.clublights.VideoEntity;
import de.dallelia.clublights.VideoSpectrum;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/** CPU video-composited generated content, art stylo ve test kartelası. */
public final class VideoVisuals {
  private static BufferedImage logo;
  /**
   * Indexed by test-card number 0 to 4; each slot stays null until that card is first requested.
   */
  private static final BufferedImage[] TESTS = new BufferedImage[5];
  private static final Font FONT = new Font("SansSerif", Font.PLAIN, 17);
  private static final Font SMALL = new Font("SansSerif", Font.PLAIN, 13);

  private static BufferedImage resource(String name) {
    try (InputStream in = VideoVisuals.class.getResourceAsStream("/assets/clublights/textures/video/"+name)) {
      return ImageIO.read(in);
    } catch (Exception ex) {
      // Any failure, including a missing resource, yields a blank 2x2 image instead of an
      // exception.
      return new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    }
  }

  /**
   * Smoothstep on the clamped input: 0.5 maps to 0.5 and 0.25 maps to 0.15625.
   */
  private static double smooth(double x) {
    x = Math.clamp(x, 0.0, 1.0);
    return x * x * (3.0 - 2.0 * x);
  }

  private static void center(Graphics2D g, String text, int y, Color color, Font font) {
    g.setFont(font);
    g.setColor(color);
    // The x offset centres the text on the 640-pixel width; y is the text baseline.
    g.drawString(text, (640 - g.getFontMetrics().stringWidth(text)) / 2, y);
  }

  public static VideoTextures.Frame frame(VideoEntity receiver, double now) {
    String key = "screen:"+receiver.getBlockPos().asLong();
    // Divides by 20 to turn elapsed ticks into seconds.
    double t = (now-receiver.stageStart)/20.0;
    int kind = receiver.view;
    if (kind == 5) return null;
    if (kind == 0 || receiver.brightness == 0) return null;
    // view 4: static test cards, stepping every two seconds unless one is held
    if (kind == 4) {
      // A held card (held >= 0) wins; otherwise at t=5 the index is 2, and it stops at 4 after
      // eight seconds.
      int test = receiver.held >= 0 ? receiver.held : (int) Math.clamp(t / 2.0, 0, 4);
      return VideoTextures.image("test:"+test, 0, () -> {
        if (TESTS[test] == null) TESTS[test] = resource("test_"+test+".png");
        return TESTS[test];
      });
    }
    // View 6 changes version 1.5 times per unit of now, views 1 and 3 once per unit, and other
    // views keep 0, so only their status changes the version.
    long version = kind == 6 ? (long) (now * 1.5) : kind == 1 || kind == 3 ? (long) now : 0;
    return VideoTextures.image(key, ((long) kind << 48) ^ version ^ receiver.status.hashCode(), () -> draw(receiver, now));
  }

  public static BufferedImage draw(VideoEntity receiver, double now) {
    BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    double t = (now-receiver.stageStart)/20.0;
    // views 1 and 3: fading logo; view 3 adds the boot progress bar
    if (receiver.view == 1 || receiver.view == 3) {
      if (logo == null) logo = resource("logo.png");
      boolean screen = receiver.view == 1;
      // View 1 fades in from 0.4 s over 6 s and out from 8.3 s over 1.5 s; at t=3.4 alpha is 0.5.
      float alpha = (float) (screen ? smooth((t-.4)/6)*(1-smooth((t-8.3)/1.5)) : smooth((t-.35)/2));
      int size = screen ? 240 : 187;
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
      g.drawImage(logo, (640-size)/2, (screen ? 164 : 150)-size/2, size, size, null);
      g.setComposite(AlphaComposite.SrcOver);
      if (!screen) {
        // The max keeps a zero or negative duration from dividing by zero.
        double p = Math.clamp((now-receiver.stageStart)/Math.max(1.0, receiver.stageDuration), 0, 1);
        center(g, "VIDEO CONTROL", 266, new Color(133, 155, 170), SMALL);
        g.setColor(new Color(37, 46, 53));
        g.fillRoundRect(207, 281, 226, 3, 3, 3);
        // Blends linear and cosine easing; at p=0.5 x is 207+113=320.
        int x = 207+(int)(226*(0.15*p+0.85*(.5-.5*Math.cos(Math.PI*p))));
        g.setColor(p > .96 ? new Color(93, 230, 204) : new Color(216, 231, 239));
        g.fillRect(207, 281, Math.max(1, x-207), 3);
        g.fillOval(x-3, 279, 6, 6);
        String stage = p < .34 ? "video.boot.system" : p < .7 ? "video.boot.outputs" : "video.boot.screens";
        center(g, Component.translatable(stage).getString(), 310, new Color(168, 189, 205), SMALL);
      }
    } else if (receiver.view == 6) {
      // view 6: audio-reactive artwork
      if (logo == null) logo = resource("logo.png");
      double[] bands = new double[3];
      // Bands are sampled at the ticks elapsed since positionTick, and position advances by those
      // ticks in seconds.
      for (int i = 0; i < 3; i++) bands[i] = VideoSpectrum.sample(receiver.spectrum, i, now-receiver.positionTick);
      VideoArtwork.draw(g, receiver.visualStyle, bands, receiver.position + (now-receiver.positionTick)/20.0, logo);
    } else {
      // An empty status shows the no-signal text; otherwise the status itself is the translation
      // key.
      center(g, Component.translatable(receiver.status.isEmpty() ? "video.no_signal" : receiver.status).getString(), 190, new Color(125, 147, 165), FONT);
    }
    g.dispose();
    return image;
  }
}
