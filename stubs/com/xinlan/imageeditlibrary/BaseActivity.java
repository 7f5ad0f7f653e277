// Stand-in for the image-edit library (not served by any registry): its BaseActivity, which
// supplies the loading dialog.
package com.xinlan.imageeditlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class BaseActivity extends Activity {

    /** getLoadingDialog(context, titleRes, cancelable): an indeterminate progress dialog, not shown yet. */
    public static Dialog getLoadingDialog(Context context, int titleRes, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(context.getString(titleRes));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
