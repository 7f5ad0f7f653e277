/*
 * Copies one file to another with plain streams, creating missing parent folders, and reports the
 * result as a boolean rather than throwing.
 */
package me.myfont.fontsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the SDK facade.
 */
public class FileUtils2 {

    private FileUtils2() {
    }

    /**
     * Copies src to dst; an existing dst is replaced only when overwrite is set.
     *
     * @return true when dst now holds a copy of src
     */
    public static boolean copyFile(File src, File dst, boolean overwrite) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        // An existing target is deleted first when overwriting is allowed; if the delete fails, no
        // copy is attempted.
        if (dst.exists()) {
            if (!overwrite) {
                return false;
            }
            if (!dst.delete()) {
                return false;
            }
        }
        File parent = dst.getParentFile();
        // Parent folders are created only when absent, and failing to make them returns false
        // before any stream opens.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written target is deleted before false is returned.
            dst.delete();
            return false;
        } finally {
            // The streams close on every path, including the successful return, and close errors
            // are ignored.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
