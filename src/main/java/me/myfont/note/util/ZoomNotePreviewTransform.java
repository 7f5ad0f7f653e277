/*
 * Glide bitmap transformation that scales a decoded bitmap to a width and height fixed at
 * construction, by passing it to BitmapUtils.scaleBitmap unless Glide's requested output size
 * already matches. Its disk-cache key part is a constant class identifier that does not change
 * with width or height. ImageLoader2.loadZoomedSigned pairs it with a ZoomKey signature.
 */
package me.myfont.note.util;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class ZoomNotePreviewTransform extends BitmapTransformation {

  private float width;
  private float height;

  private static final String ID = "me.myfont.note.util.GlideZoomNotePreviewTransform";

  private static final byte[] idBytes = getIdBytes();

  private static byte[] getIdBytes() {
    try {
      return ID.getBytes("utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // If the encoding is rejected, the trace is printed and a fixed three-byte array is used
    // instead.
    return new byte[]{1, 2, 3};
  }

  ZoomNotePreviewTransform(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
    Bitmap result = bitmap;
    // Scale only when the requested size differs from the target size
    if (width != outWidth || height != outHeight) {
      result = BitmapUtils.scaleBitmap(bitmap, width, height);
    }
    return result;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Only the class identifier goes into the digest, so the key does not reflect width or height.
    messageDigest.update(idBytes);
  }
}
