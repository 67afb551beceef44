package de.dallelia.clublights.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Deck screen image: a waveform overview of the record, or only a flat line
 * when there are no peaks.
 */
public final class DeckDisplay {
    public static BufferedImage image(int[] peaks) {
        BufferedImage img = new BufferedImage(320, 144, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        /* drawn in 640x360 coordinates, scaled down to 320x144 */
        g.scale(.5, .4);
        g.setColor(new Color(5, 10, 15));
        g.fillRect(0, 0, 640, 360);
        g.setColor(new Color(88, 221, 213));
        g.fillRect(20, 180 - 1, 600, 3); // time axis
        if (peaks != null) for (int i = 0; i < peaks.length; i++) {
            // Integer division spreads the bars over 600 px; with more peaks than pixels a bar can
            // get zero width, hence at least 1. An empty array draws only the axis.
            int x0 = 20 + i * 600 / peaks.length, x1 = 20 + (i + 1) * 600 / peaks.length;
            // Peak 255 gives h 135: a bar from y 45 to 315, symmetric around the axis at 180.
            int h = Math.clamp(peaks[i], 0, 255) * 135 / 255;
            g.fillRect(x0, 180 - h, Math.max(1, x1 - x0), Math.max(1, h * 2));
        }
        g.dispose();
        return img;
    }
}
