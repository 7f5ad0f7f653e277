/*
 * Builds a dialog anchored to the bottom of the screen that shows the font_share_pop2 layout and
 * can be cancelled by a tap outside it. instance is a local, so each create() call returns an
 * independent dialog that the caller must show.
 */
package me.myfont.note.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import me.myfont.note.R;

/**
 * 字体分享弹窗
 */
public class FontShareSheetDialog extends Dialog {

    /**
     * @param context    context
     * @param themeResId themeResId
     */
    private FontShareSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static FontShareSheetDialog create(Context context) {
        final FontShareSheetDialog instance = new FontShareSheetDialog(context, R.style.DialogStyleBottom);
        instance.setContentView(R.layout.font_share_pop2);
        instance.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams mParams = instance.getWindow().getAttributes();
        mParams.gravity = Gravity.BOTTOM;
        return instance;
    }

}
