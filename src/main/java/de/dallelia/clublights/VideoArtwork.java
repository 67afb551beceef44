/*
 * Paints an audio visualiser into a Java2D context from three band levels b[0..2] and a time value
 * t. Style 2 draws a rotating ring of spokes around an optional logo. Style 0 draws 48 bars
 * centred on y 180 with a wave over them, and any other style draws segmented bars rising from a
 * baseline at y 326.
 */
package de.dallelia.clublights;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

public final class VideoArtwork {
    public static void draw(Graphics2D g, int style, double[] b, double t, BufferedImage logo) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (style == 2) {
            circle(g, b, t, logo);
            return;
        }
        for (int i = 0; i < 48; i++) {
            double value = bar(b, i);
            // Hue steps 1/60 per bar and drifts .014 per unit of t, wrapping at 1.
            float hue = (float) ((i / 60.0 + t * .014) % 1);
            g.setColor(Color.getHSBColor(hue, .82F, .97F));
            int top = (int) Math.round(value * (style == 1 ? 292 : 285));
            // Bars sit 13 px apart from x 9, so bar 47 starts at 620.
            int x = 9 + i * 13;
            if (style == 0) g.fillRoundRect(x, 180 - top / 2, 9, Math.max(2, top), 5, 5);
            else {
                for (int y = 0; y < top; y += 9)
                    g.fillRoundRect(x, 326 - y - Math.min(6, top - y), 9, Math.min(6, top - y), 2, 2);
                g.setColor(new Color(60, 87, 97));
                g.fillRect(x, 329, 9, 2);
            }
        }
        if (style == 0) {
            Path2D.Double wave = new Path2D.Double();
            for (int x = 9; x < 632; x++) {
                double amount = across(b, x / 640.0);
                // Two sine cycles per 208 px, so the wave repeats every 104 px with an amplitude
                // of up to 27 times the band level.
                double y = 180 + Math.sin((x % 208) / 208.0 * Math.PI * 4) * amount * 27;
                if (x == 9) wave.moveTo(x, y);
                else wave.lineTo(x, y);
            }
            g.setColor(new Color(151, 240, 236, 110));
            g.setStroke(new BasicStroke(1.4F));
            g.draw(wave);
        }
    }

    private static double bar(double[] b, int i) {
        double value = b[Math.min(2, i / 16)];
        // Bars 0-15, 16-31 and 32-47 use bands 0, 1 and 2, shaped by a sine so edge bars reach
        // about half the band level and middle bars almost all of it.
        return value * (.45 + .55 * Math.sin((i % 16 + .5) / 16 * Math.PI));
    }

    private static double across(double[] b, double x) {
        // An x of 1.0 would give index 3, so the clamp keeps it on band 2.
        return b[Math.clamp((int) (x * 3), 0, 2)];
    }

    private static void circle(Graphics2D g, double[] b, double t, BufferedImage logo) {
        AffineTransform old = g.getTransform();
        g.setColor(new Color(8, 16, 25));
        g.fillOval(248, 108, 144, 144);
        if (logo != null) g.drawImage(logo, 270, 130, 100, 100, null);
        g.translate(320, 180);
        g.rotate(t * .18);
        double energy = b[0] * .6 + b[1] * .25 + b[2] * .15;
        // With all bands at 1, the ring's inner radius grows from 80 to 89.
        double inner = 80 + energy * 9;
        for (int i = 0; i < 96; i++) {
            double angle = i * Math.PI * 2 / 96, x = Math.cos(angle), y = Math.sin(angle);
            // Maps each spoke's on-screen angle into 0..1 through its cosine, so spokes pointing
            // right use band 2 and those pointing left use band 0, whatever the rotation.
            double sx = .5 + .5 * Math.cos(angle + t * .18);
            double value = across(b, sx), length = 3 + value * (30 + 18 * Math.sin((i % 16 + .5) / 16 * Math.PI));
            g.setColor(Color.getHSBColor(i / 96F, .80F, .98F));
            g.setStroke(new BasicStroke(3.2F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(new Line2D.Double(x * inner, y * inner, x * (inner + length), y * (inner + length)));
        }
        g.setColor(new Color(87, 205, 207, 180));
        g.setStroke(new BasicStroke(1.5F));
        g.draw(new Ellipse2D.Double(-inner + 5, -inner + 5, inner * 2 - 10, inner * 2 - 10));
        // Restores the transform so later drawing is not rotated or shifted.
        g.setTransform(old);
    }
}
