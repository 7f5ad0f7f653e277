// Stand-in for the QsBase library (not served by any registry): the advice that the hand-woven
// @ThreadPoint closures call; it runs the join point's body on the HTTP pool or the main thread.
package com.qsmaxmin.qsbase.common.aspect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qsmaxmin.qsbase.QsApplication;
import com.qsmaxmin.qsbase.common.log.L;
import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.utils.ThreadHelper;
import com.qsmaxmin.qsbase.mvp.presenter.QsPresenter;

import org.aspectj.lang.ProceedingJoinPoint;

public class ThreadAspect {
    private static final String       TAG      = "ThreadAspect";
    private static final ThreadAspect INSTANCE = new ThreadAspect();

    public static ThreadAspect aspectOf() {
        return INSTANCE;
    }

    /**
     * Runs the body on the HTTP pool when a network is connected, and returns at once. When the
     * join point's object is a QsPresenter it is told afterwards, whatever the outcome.
     */
    public Object onCheckNetHttpExecutor(final ProceedingJoinPoint joinPoint) {
        QsHelper.getInstance().getThreadHelper().getHttpThreadPoll().execute(new Runnable() {
            @Override public void run() {
                try {
                    if (isNetworkAvailable()) {
                        joinPoint.proceed();
                    } else {
                        L.e(TAG, "no network, skipped: " + joinPoint.toShortString());
                    }
                } catch (Throwable t) {
                    L.e(TAG, "error in " + joinPoint.toShortString() + ": " + t, t);
                } finally {
                    Object target = joinPoint.getThis();
                    if (target instanceof QsPresenter) ((QsPresenter) target).onHttpRequestFinished();
                }
            }
        });
        return null;
    }

    /**
     * Runs the body at once on the main thread, otherwise posts it there and returns null.
     */
    public Object onMainExecutor(final ProceedingJoinPoint joinPoint) throws Throwable {
        if (ThreadHelper.isMainThread()) {
            return joinPoint.proceed();
        }
        QsHelper.getInstance().getThreadHelper().getMainHandler().post(new Runnable() {
            @Override public void run() {
                try {
                    joinPoint.proceed();
                } catch (Throwable t) {
                    L.e(TAG, "error in " + joinPoint.toShortString() + ": " + t, t);
                }
            }
        });
        return null;
    }

    private static boolean isNetworkAvailable() {
        QsApplication application = QsHelper.getInstance().getApplication();
        if (application == null) return true;
        try {
            ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) return true;
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (RuntimeException e) {
            // No permission to read the network state (or no service): try the request anyway.
            return true;
        }
    }
}
