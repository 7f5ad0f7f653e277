// Stand-in for the QsBase library (not served by any registry): the entry point to the application,
// the activity stack, the thread pools and the image loader.
package com.qsmaxmin.qsbase.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.qsmaxmin.qsbase.QsApplication;
import com.qsmaxmin.qsbase.mvp.QsABActivity;

public class QsHelper {
    private static final QsHelper INSTANCE = new QsHelper();

    private volatile QsApplication application;
    private final ScreenHelper screenHelper = new ScreenHelper();
    private final ThreadHelper threadHelper = new ThreadHelper();
    private final ImageHelper  imageHelper  = new ImageHelper();

    private QsHelper() {
    }

    public static QsHelper getInstance() {
        return INSTANCE;
    }

    public void init(QsApplication application) {
        this.application = application;
    }

    public QsApplication getApplication() {
        return application;
    }

    public ScreenHelper getScreenHelper() {
        return screenHelper;
    }

    public ThreadHelper getThreadHelper() {
        return threadHelper;
    }

    public ImageHelper getImageHelper() {
        return imageHelper;
    }

    public String getString(int resId) {
        return application.getString(resId);
    }

    /**
     * Starts the activity from the current activity, or from the application (as a new task) when
     * none is shown. Safe to call from any thread.
     */
    public void intent2Activity(final Class<?> clazz, final Bundle bundle) {
        threadHelper.runOnMain(new Runnable() {
            @Override public void run() {
                Activity activity = screenHelper.currentActivity();
                Context context = activity != null ? activity : application;
                Intent intent = new Intent(context, clazz);
                if (bundle != null) intent.putExtras(bundle);
                if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Replaces the fragment shown by the current activity and puts the change on the back stack.
     */
    public void commitBackStackFragment(final Fragment fragment) {
        threadHelper.runOnMain(new Runnable() {
            @Override public void run() {
                FragmentActivity activity = screenHelper.currentActivity();
                if (activity == null) return;
                if (activity instanceof QsABActivity) {
                    ((QsABActivity) activity).commitBackStackFragment(fragment);
                } else {
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment, fragment.getClass().getSimpleName())
                            .addToBackStack(fragment.getClass().getSimpleName())
                            .commitAllowingStateLoss();
                }
            }
        });
    }
}
