/*
 * Turns an audio analysis profile into a short spectrum window for video rendering and reads
 * smoothed band levels back out of it, plus a helper that swaps colour byte order. `window` packs
 * 12 ticks of bass, mid and high values into a flat array, and `sample` interpolates within that
 * array.
 */
package de.dallelia.clublights;

public final class VideoSpectrum {
  /**
   * The window holds 12 ticks × 3 bands, stored as bass, mid, high per tick. Ticks past either end
   * of the profile repeat the edge value. Mid and high are scaled by the square root of energy, so
   * energy 64 gives about 0.50 and mid 200 becomes 100. Without detail data they stay 0.
   */
  public static int[] window(AudioAnalysis.Profile p, long tick) {
    int[] data = new int[36];
    if (p == null || p.energy().length == 0) return data;
    for (int i = 0; i < 12; i++) {
      int at = Math.clamp(tick + i, 0, p.energy().length - 1);
      data[i * 3] = Math.clamp(p.bass()[at], 0, 255);
      if (p.detail() != null) {
        double level = Math.sqrt(Math.clamp(p.energy()[at], 0, 255) / 255.0);
        data[i * 3 + 1] = (int) Math.round(Math.clamp(p.detail().mid()[at], 0, 255) * level);
        data[i * 3 + 2] = (int) Math.round(Math.clamp(p.detail().high()[at], 0, 255) * level);
      }
    }
    return data;
  }
  /**
   * Interpolates linearly between whole ticks. At `ticks` 2.5, band 0 averages `data[6]` and
   * `data[9]`. The 0..1 result is raised to 1.15 for mid, which damps it, and to 0.8 otherwise,
   * which lifts it.
   */
  public static double sample(int[] data, int band, double ticks) {
    if (data == null || data.length < 3 || band < 0 || band > 2) return 0;
    double pos = Math.clamp(ticks, 0, data.length / 3.0 - 1.0);
    int a = (int) pos, b = Math.min(a + 1, data.length / 3 - 1);
    double value = (data[a * 3 + band] + (data[b * 3 + band] - data[a * 3 + band]) * (pos - a)) / 255.0;
    return Math.pow(Math.clamp(value, 0, 1), band == 1 ? 1.15 : .8);
  }
  /**
   * Swaps the red and blue bytes and keeps alpha and green, so 0xFF112233 becomes 0xFF332211.
   */
  public static int argbToAbgr(int color) {
    return color & 0xff00ff00 | ((color >>> 16) & 255) | ((color & 255) << 16);
  }
}
