// Stand-in for the Genius blur library (not served by any registry): a pure-Java stack blur.
// blurNativelyPixels(bitmap, radius, canReuseInBitmap) blurs the bitmap's pixels; with
// canReuseInBitmap the given (mutable) bitmap is blurred in place, otherwise a blurred copy is
// returned.
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public class StackBlur {

    public static Bitmap blurNativelyPixels(Bitmap original, int radius, boolean canReuseInBitmap) {
        if (original == null) {
            return null;
        }
        Bitmap bitmap;
        if (canReuseInBitmap && original.isMutable() && original.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = original;
        } else {
            bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, w, h, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Stack blur: each output pixel is a weighted sum of its 2*radius+1 neighbours (weights rising
     * linearly to the centre), done as a horizontal then a vertical pass with running sums.
     */
    static void blur(int[] pix, int w, int h, int radius) {
        int div = radius + radius + 1;
        int[] a = new int[w * h];
        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[][] stack = new int[div][4];

        int yi = 0;
        for (int y = 0; y < h; y++) {
            int[] sums = new int[4];
            int[] ins = new int[4];
            int[] outs = new int[4];
            for (int i = -radius; i <= radius; i++) {
                int p = pix[yi + Math.min(w - 1, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                unpack(p, sir);
                int rbs = radius + 1 - Math.abs(i);
                for (int k = 0; k < 4; k++) {
                    sums[k] += sir[k] * rbs;
                    if (i > 0) {
                        ins[k] += sir[k];
                    } else {
                        outs[k] += sir[k];
                    }
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < w; x++) {
                a[yi] = sums[0] / divsum;
                r[yi] = sums[1] / divsum;
                g[yi] = sums[2] / divsum;
                b[yi] = sums[3] / divsum;
                for (int k = 0; k < 4; k++) {
                    sums[k] -= outs[k];
                }
                int stackStart = stackPointer - radius + div;
                int[] sir = stack[stackStart % div];
                for (int k = 0; k < 4; k++) {
                    outs[k] -= sir[k];
                }
                int p = pix[y * w + Math.min(x + radius + 1, w - 1)];
                unpack(p, sir);
                for (int k = 0; k < 4; k++) {
                    ins[k] += sir[k];
                    sums[k] += ins[k];
                }
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer % div];
                for (int k = 0; k < 4; k++) {
                    outs[k] += sir[k];
                    ins[k] -= sir[k];
                }
                yi++;
            }
        }

        for (int x = 0; x < w; x++) {
            int[] sums = new int[4];
            int[] ins = new int[4];
            int[] outs = new int[4];
            for (int i = -radius; i <= radius; i++) {
                int idx = Math.min(h - 1, Math.max(i, 0)) * w + x;
                int[] sir = stack[i + radius];
                sir[0] = a[idx];
                sir[1] = r[idx];
                sir[2] = g[idx];
                sir[3] = b[idx];
                int rbs = radius + 1 - Math.abs(i);
                for (int k = 0; k < 4; k++) {
                    sums[k] += sir[k] * rbs;
                    if (i > 0) {
                        ins[k] += sir[k];
                    } else {
                        outs[k] += sir[k];
                    }
                }
            }
            int stackPointer = radius;
            int out = x;
            for (int y = 0; y < h; y++) {
                pix[out] = (clamp(sums[0] / divsum) << 24) | (clamp(sums[1] / divsum) << 16)
                        | (clamp(sums[2] / divsum) << 8) | clamp(sums[3] / divsum);
                for (int k = 0; k < 4; k++) {
                    sums[k] -= outs[k];
                }
                int stackStart = stackPointer - radius + div;
                int[] sir = stack[stackStart % div];
                for (int k = 0; k < 4; k++) {
                    outs[k] -= sir[k];
                }
                int idx = Math.min(y + radius + 1, h - 1) * w + x;
                sir[0] = a[idx];
                sir[1] = r[idx];
                sir[2] = g[idx];
                sir[3] = b[idx];
                for (int k = 0; k < 4; k++) {
                    ins[k] += sir[k];
                    sums[k] += ins[k];
                }
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                for (int k = 0; k < 4; k++) {
                    outs[k] += sir[k];
                    ins[k] -= sir[k];
                }
                out += w;
            }
        }
    }

    private static void unpack(int p, int[] into) {
        into[0] = (p >>> 24) & 0xff;
        into[1] = (p >> 16) & 0xff;
        into[2] = (p >> 8) & 0xff;
        into[3] = p & 0xff;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
