package me.myfont.note.util;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Font helpers for text views.
 */
public class FontUtils {

    /** Sets the typeface, or the default one when the font could not be loaded (null). */
    public static void applyTypeface(TextView textView, Typeface typeface) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
    }
}
