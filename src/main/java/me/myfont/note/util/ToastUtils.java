package me.myfont.note.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import me.myfont.note.NoteApplication;

/**
 * Toasts of the app. Callers may be on worker threads, so every toast is shown on the main thread.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** A plain short toast. */
    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, -1, 0);
    }

    /** A short toast in the middle of the editor screens. */
    public static void showMakeEditToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, 0);
    }

    /** A short toast where no Context is at hand: shown with the application context. */
    public static void showApplicationToast(String msg) {
        show(NoteApplication.getInstance(), msg, Toast.LENGTH_SHORT, -1, 0);
    }

    /** A long toast in the middle of the screen, for generating and publishing errors. */
    public static void showPublishToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, Gravity.CENTER, 0);
    }

    public static void showToastByResId(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    /** A toast at the top of the screen; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void showTopToast(Context context, String msg, int duration) {
        int yOffset = context == null ? 0 : DensityUtil.dip2px(context, 80);
        show(context, msg, duration, Gravity.TOP | Gravity.CENTER_HORIZONTAL, yOffset);
    }

    /**
     * @param gravity -1 keeps the platform's default position
     */
    private static void show(final Context context, final String msg, final int duration,
                             final int gravity, final int yOffset) {
        if (context == null || msg == null) {
            return;
        }
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, yOffset);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            MAIN_HANDLER.post(showToast);
        }
    }
}
