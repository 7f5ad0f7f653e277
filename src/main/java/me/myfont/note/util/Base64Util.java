package me.myfont.note.util;

import android.util.Base64;

/**
 * Base64 text of binary data, for uploads in JSON bodies.
 */
public class Base64Util {

    /** Base64 without line breaks; null for null data. */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
