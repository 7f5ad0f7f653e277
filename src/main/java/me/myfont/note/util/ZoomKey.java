/*
 * A Glide cache key that identifies a load by its target width and height. Equality, hashing and
 * the disk-cache digest all derive from those two values, so loads with the same dimensions map to
 * the same cache entry.
 */
package me.myfont.note.util;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * 自定义glide的对象识别策略
 */
public final class ZoomKey implements Key {

    private float targetWidth;
    private float targetHeight;

    public ZoomKey(int targetWidth, int targetHeight){
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override public String toString() {
        return "GlideZoomKey{"
                + "targetWidth=" + targetWidth +
                ", targetHeight=" + targetHeight +
                '}';
    }

    @Override public boolean equals(Object o) {
        if (o instanceof ZoomKey) {
            ZoomKey other = (ZoomKey) o;
            return targetWidth == other.targetWidth && targetHeight == other.targetHeight;
        }
        return false;
    }

    @Override public int hashCode() {
        // Combines the float bits of both fields in the usual 31-multiplier pattern, so equal keys
        // give equal hashes.
        return 31 * Float.floatToIntBits(targetWidth) + Float.floatToIntBits(targetHeight);
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        String mark = "GlideZoomKey";
        // The digest input is the mark followed by both values in float form; for example, 100 and
        // 200 give GlideZoomKey100.0200.0, encoded with Key.CHARSET.
        messageDigest.update((mark + targetWidth + targetHeight).getBytes(CHARSET));
    }
}
