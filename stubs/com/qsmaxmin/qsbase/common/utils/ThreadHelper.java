// Stand-in for the QsBase library (not served by any registry): the worker and HTTP thread pools
// and the main-thread handler.
package com.qsmaxmin.qsbase.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadHelper {
    private ExecutorService workPool;
    private ExecutorService httpPool;
    private Handler         mainHandler;

    public synchronized ExecutorService getWorkThreadPoll() {
        if (workPool == null) workPool = Executors.newCachedThreadPool(factory("qs-work"));
        return workPool;
    }

    public synchronized ExecutorService getHttpThreadPoll() {
        if (httpPool == null) httpPool = Executors.newFixedThreadPool(4, factory("qs-http"));
        return httpPool;
    }

    public synchronized Handler getMainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
