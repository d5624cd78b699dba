/*
 * doBlur copies the bitmap's pixels into an int array and runs boxPass twice. The first pass goes
 * along each row into a scratch array, and the second goes along each column back into the pixel
 * array, which gives a square blur of side 2 * radius + 1. One boxPass serves both directions
 * because the caller picks where each line starts, how long it is and how far apart its neighbours
 * lie.
 */
package com.miraren.ymj.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur run horizontally then vertically over its pixels.
 */
public class FastBlur {

    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // A radius below 1 returns null rather than the input bitmap.
        if (radius < 1) {
            return null;
        }
        // When reuse is not allowed, a mutable copy is blurred and the caller's bitmap is left
        // unchanged; setPixels needs a mutable bitmap either way.
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Rows: h lines starting w apart, each w pixels long, with neighbours 1 apart.
        boxPass(pix, tmp, h, w, w, 1, radius);
        // Columns: w lines starting 1 apart, each h pixels long, with neighbours w apart.
        boxPass(tmp, pix, w, 1, h, w, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Averages each pixel of every line over the window [i - r, i + r], edges clamped.
    private static void boxPass(int[] in, int[] out, int lines, int lineStep, int len, int stride, int r) {
        // Each sum covers div pixels, so dividing a sum by div gives the mean; for r = 2, div is
        // 5.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            // clamp repeats the edge pixel, so with r = 2 the first window of a line holds pixel 0
            // three times plus pixels 1 and 2.
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * stride];
                // The unsigned shift keeps alpha in 0 to 255 even when the top bit is set.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * stride] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                // After pixel i is written the window slides one step: the pixel at i - r leaves
                // and the one at i + r + 1 enters, so each output costs the same work whatever the
                // radius.
                int p = in[base + clamp(i - r, len) * stride];
                int q = in[base + clamp(i + r + 1, len) * stride];
                a += (q >>> 24) - (p >>> 24);
                red += ((q >> 16) & 0xff) - ((p >> 16) & 0xff);
                g += ((q >> 8) & 0xff) - ((p >> 8) & 0xff);
                b += (q & 0xff) - (p & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Indices outside [0, len) snap to the nearest end, so -1 becomes 0 and len becomes len -
        // 1.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
