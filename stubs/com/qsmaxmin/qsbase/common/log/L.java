// Stand-in for the QsBase library (not served by any registry): logging through android.util.Log,
// switched by QsApplication.isLogOpen().
package com.qsmaxmin.qsbase.common.log;

import android.util.Log;

import com.qsmaxmin.qsbase.QsApplication;
import com.qsmaxmin.qsbase.common.utils.QsHelper;

public class L {

    private static boolean isOpen() {
        QsApplication application = QsHelper.getInstance().getApplication();
        return application == null || application.isLogOpen();
    }

    public static void i(String tag, String message) {
        if (isOpen()) Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (isOpen()) Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable t) {
        if (isOpen()) Log.e(tag, String.valueOf(message), t);
    }
}
