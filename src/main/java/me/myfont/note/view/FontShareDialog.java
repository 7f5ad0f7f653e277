/*
 * Builds a dialog anchored to the bottom of the screen that shows the font_share_pop layout and
 * closes on a tap outside it. The private constructor makes create() the only way to build one,
 * and the caller must call show().
 */
package me.myfont.note.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import me.myfont.note.R;

public class FontShareDialog extends Dialog {

    private FontShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static FontShareDialog create(Context context) {
        FontShareDialog mFontShareDialog = new FontShareDialog(context, R.style.DialogStyleBottom);
        mFontShareDialog.setContentView(R.layout.font_share_pop);
        mFontShareDialog.setCanceledOnTouchOutside(true);
        Window window = mFontShareDialog.getWindow();
        // When there is no window, the dialog is returned without the bottom gravity.
        if (window != null) {
            WindowManager.LayoutParams mParams = window.getAttributes();
            mParams.gravity = Gravity.BOTTOM;
        }
        return mFontShareDialog;
    }
}
