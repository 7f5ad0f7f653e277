// Stand-in for the QsBase library (not served by any registry): the application base class that
// QsHelper hands out, with the activity life-cycle hooks and the HTTP base URL of @POST requests.
package com.qsmaxmin.qsbase;

import android.app.Activity;
import android.app.Application;

import com.qsmaxmin.qsbase.common.utils.QsHelper;

public abstract class QsApplication extends Application {

    public QsApplication() {
        QsHelper.getInstance().init(this);
    }

    @Override public void onCreate() {
        super.onCreate();
        QsHelper.getInstance().init(this);
    }

    /**
     * Scheme and host (no trailing slash needed) that the paths of @POST methods are appended to.
     */
    public abstract String getHttpBaseUrl();

    /**
     * Whether L writes to the log.
     */
    public boolean isLogOpen() {
        return true;
    }

    /**
     * Layout of the empty view of QsFragment; 0 uses a view built in code.
     */
    public int emptyLayoutId() {
        return 0;
    }

    public void onActivityCreate(Activity activity) {
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    public void onActivityDestroy(Activity activity) {
    }
}
