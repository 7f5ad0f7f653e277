// Stand-in for the image-edit library (not served by any registry): the photo filters, done here in
// plain Java as a 4x5 colour matrix per filter (plus a vignette for some) applied pixel by pixel.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

public class PhotoProcessing {
    /** Number of filters, index 0 (the original picture) included. */
    public static final int FILTER_COUNT = 12;

    private PhotoProcessing() {
    }

    /**
     * filterPhoto(bitmap, index): a new bitmap with filter {@code index} applied; 0 (or an unknown
     * index) returns {@code bitmap} itself. Filters: 1 instafix, 2 ansel, 3 testino, 4 xpro,
     * 5 retro, 6 black and white, 7 sepia, 8 cyano, 9 georgia, 10 sahara, 11 hdr.
     */
    public static Bitmap filterPhoto(Bitmap bitmap, int index) {
        if (bitmap == null || index <= 0 || index >= FILTER_COUNT) {
            return bitmap;
        }
        float[] m;
        float vignette = 0f;
        switch (index) {
            case 1: // instafix: a little more contrast and colour
                m = concat(contrast(1.1f), saturation(1.2f));
                break;
            case 2: // ansel: hard black and white
                m = concat(contrast(1.45f), saturation(0f));
                vignette = 0.25f;
                break;
            case 3: // testino: warm, saturated, contrasty
                m = concat(concat(contrast(1.25f), saturation(1.3f)), scale(1.08f, 1f, 0.92f, 0f));
                break;
            case 4: // xpro: cross processed, yellow-green highlights, blue shadows
                m = concat(contrast(1.2f), scale(1.1f, 1.05f, 0.8f, 30f));
                vignette = 0.45f;
                break;
            case 5: // retro: faded, low contrast, yellowish
                m = concat(concat(contrast(0.8f), saturation(0.7f)), scale(1.05f, 1.0f, 0.82f, 18f));
                vignette = 0.3f;
                break;
            case 6: // black and white
                m = saturation(0f);
                break;
            case 7: // sepia
                m = new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0};
                break;
            case 8: // cyano: cyanotype blue tone
                m = concat(saturation(0f), scale(0.55f, 0.85f, 1.15f, 15f));
                break;
            case 9: // georgia: warm and bright
                m = concat(saturation(1.1f), scale(1.1f, 1.04f, 0.9f, 14f));
                break;
            case 10: // sahara: dusty, desaturated, warm
                m = concat(concat(saturation(0.6f), contrast(0.9f)), scale(1.1f, 1.02f, 0.85f, 12f));
                break;
            default: // 11 hdr: strong contrast and colour
                m = concat(contrast(1.35f), saturation(1.45f));
                vignette = 0.2f;
                break;
        }
        return apply(bitmap, m, vignette);
    }

    private static Bitmap apply(Bitmap src, float[] m, float vignette) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap out = Bitmap.createBitmap(w, h, config);
        int[] row = new int[w];
        float cx = w / 2f;
        float cy = h / 2f;
        float maxDist2 = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            src.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                float a = (c >>> 24) & 0xff;
                float r = (c >> 16) & 0xff;
                float g = (c >> 8) & 0xff;
                float b = c & 0xff;
                float nr = m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4];
                float ng = m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9];
                float nb = m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14];
                float na = m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19];
                if (vignette > 0f && maxDist2 > 0f) {
                    float dx = x - cx;
                    float dy = y - cy;
                    float f = 1f - vignette * (dx * dx + dy * dy) / maxDist2;
                    nr *= f;
                    ng *= f;
                    nb *= f;
                }
                row[x] = (clamp(na) << 24) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
            }
            out.setPixels(row, 0, w, 0, y, w, 1);
        }
        return out;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5f));
    }

    /** Saturation matrix: 0 = grey (Rec. 709 luminance), 1 = unchanged. */
    private static float[] saturation(float s) {
        float lr = 0.213f * (1 - s);
        float lg = 0.715f * (1 - s);
        float lb = 0.072f * (1 - s);
        return new float[]{
                lr + s, lg, lb, 0, 0,
                lr, lg + s, lb, 0, 0,
                lr, lg, lb + s, 0, 0,
                0, 0, 0, 1, 0};
    }

    /** Contrast about mid grey: 1 = unchanged. */
    private static float[] contrast(float c) {
        float t = 128f * (1 - c);
        return new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0};
    }

    /** Per-channel gain plus an offset added to every colour channel. */
    private static float[] scale(float r, float g, float b, float offset) {
        return new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0};
    }

    /** The matrix that applies {@code first}, then {@code second}. */
    private static float[] concat(float[] first, float[] second) {
        float[] out = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 5; col++) {
                float v = 0;
                for (int k = 0; k < 4; k++) {
                    v += second[row * 5 + k] * first[k * 5 + col];
                }
                if (col == 4) {
                    v += second[row * 5 + 4];
                }
                out[row * 5 + col] = v;
            }
        }
        return out;
    }
}
