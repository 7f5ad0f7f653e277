package me.myfont.note.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Bitmap helpers: capture views, scale, merge, encode and save. No method throws a checked
 * exception; failures are logged and reported by the return value.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /** Largest size, in bytes, of a JPEG written by saveBitmapAsJpegUnder1MB. */
    private static final int MAX_JPEG_BYTES = 1024 * 1024;

    public BitmapUtils() {
    }

    /** The bitmap encoded as PNG, or null for a missing bitmap. */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Draws the view into a new bitmap of the given size. Returns null when the size is empty or
     * there is not enough memory.
     */
    public static Bitmap convertViewToBitmap(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            Logger.error(TAG, "convertViewToBitmap OutOfMemoryError:" + e.getMessage());
            return null;
        }
    }

    /** Draws the view into a bitmap of its own laid-out size. */
    public static Bitmap viewToBitmap(View view) {
        return convertViewToBitmap(view, view.getWidth(), view.getHeight());
    }

    /** Decodes a picture file with 2 bytes per pixel; null if it cannot be decoded. */
    public static Bitmap decodeFileRgb565(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap's memory size in MB, for logs, e.g. "3.95MB". */
    public static String formatBitmapSizeMb(Bitmap bitmap) {
        if (bitmap == null) {
            return "0MB";
        }
        return String.format(Locale.US, "%.2fMB", bitmap.getByteCount() / 1024f / 1024f);
    }

    /**
     * A new bitmap of the background's size with the foreground drawn on it at (left, top).
     */
    public static Bitmap mergeBitmaps(Bitmap background, Bitmap foreground, int left, int top) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, left, top, null);
        return result;
    }

    /** The bitmap scaled to exactly the given size. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float targetWidth, float targetHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(targetWidth / width, targetHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG, lowering the quality step by step until it is under 1 MB (or
     * the lowest quality is reached).
     */
    public static void saveBitmapAsJpegUnder1MB(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_JPEG_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        writeBytes(out.toByteArray(), file);
    }

    /** Writes the bitmap as a PNG file, creating the file and its folders as needed. */
    public static void savePngFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return;
        }
        writeBytes(bitmapToPngBytes(bitmap), file);
    }

    private static void writeBytes(byte[] bytes, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
        } catch (IOException e) {
            Logger.error(TAG, "write " + file + " failed:" + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
