/*
 * Reads the pixels once, blurs them with two box passes to get each pixel's local mean, then pulls
 * every colour channel toward that mean and adds the lift before writing a new ARGB_8888 bitmap;
 * the source bitmap is only read.
 */
package com.melbera.camera.image.beauty;

import android.graphics.Bitmap;

/**
 * Skin retouch: an edge-keeping smoothing (pixels move toward their neighbourhood mean only where
 * they differ little from it, so edges stay) plus a slight lightening, both growing with level.
 */
public class BeautyProcessor {

    /** level 0..20; 0 returns a plain copy. */
    public static Bitmap process(Bitmap src, int level) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        if (level > 0) {
            // The radius grows by one every four levels: level 1 gives 1, level 20 gives 6.
            int radius = 1 + level / 4;
            // A horizontal pass followed by a vertical pass over its output gives the mean over a
            // (2r+1)-wide square window, clipped at the image borders.
            int[] mean = boxBlur(boxBlur(px, w, h, radius, true), w, h, radius, false);
            float strength = level / 20f;
            int lift = level;
            for (int i = 0; i < px.length; i++) {
                int p = px[i], m = mean[i];
                int out = p & 0xFF000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (p >> shift) & 0xFF, cm = (m >> shift) & 0xFF;
                    // Example at level 20: c=100 and cm=110 give keep 0.25, so v = 100 + 10·1·0.75
                    // + 20 = 127.5, which rounds to 128; a gap of 40 or more moves the channel by
                    // the lift alone.
                    float keep = Math.min(1f, Math.abs(c - cm) / 40f);
                    float v = c + (cm - c) * strength * (1f - keep) + lift;
                    out |= Math.max(0, Math.min(255, Math.round(v))) << shift;
                }
                px[i] = out;
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    red += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = 0xFF000000 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
