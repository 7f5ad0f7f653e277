/*
 * Glide bitmap transformation used by ImageLoader2.loadZoomed. It scales the decoded bitmap to the
 * width and height given at construction through BitmapUtils.scaleBitmap, unless Glide's requested
 * output size already equals them. It contributes a fixed identifier to the disk-cache key.
 */
package me.myfont.note.util;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class ZoomTransform extends BitmapTransformation {

  private float width;
  private float height;

  private static final String ID = "me.myfont.note.util.GlideZoomTransform";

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

  ZoomTransform(int width, int height) {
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
    // The digest gets only the class identifier; loadZoomed adds a size-based ZoomKey signature
    // only for non-http sources.
    messageDigest.update(idBytes);
  }
}
