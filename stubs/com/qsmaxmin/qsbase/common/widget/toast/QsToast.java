// Stand-in for the QsBase library (not served by any registry): short toasts from any thread.
package com.qsmaxmin.qsbase.common.widget.toast;

import android.widget.Toast;

import com.qsmaxmin.qsbase.QsApplication;
import com.qsmaxmin.qsbase.common.utils.QsHelper;

public class QsToast {

    public static void show(final String text) {
        final QsApplication application = QsHelper.getInstance().getApplication();
        if (application == null || text == null) return;
        QsHelper.getInstance().getThreadHelper().runOnMain(new Runnable() {
            @Override public void run() {
                Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
