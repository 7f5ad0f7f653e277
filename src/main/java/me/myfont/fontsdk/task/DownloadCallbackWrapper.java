/*
 * Wraps each download event in a Runnable and hands it to a ResponseDispatcher, so the wrapped
 * callback runs on whatever thread that dispatcher executes work on instead of the caller's
 * thread. The event's arguments are captured as final values when the event fires, so the callback
 * receives them even if it runs later. Events are handed over in the order they arrive; whether
 * they also run in that order depends on the dispatcher.
 */
package me.myfont.fontsdk.task;

import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.fontsdk.core.ResponseDispatcher;

/**
 * Hands every download event to the app's callback through the dispatcher (on the main thread).
 */
public class DownloadCallbackWrapper implements FontDownloadCallback {

    /**
     * Decides where the callback runs; every event method goes through it and none calls the
     * callback directly.
     */
    private final ResponseDispatcher dispatcher;
    private final FontDownloadCallback callback;

    public DownloadCallbackWrapper(ResponseDispatcher dispatcher, FontDownloadCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public void onStarted() {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStarted();
            }
        });
    }

    @Override
    public void onConnecting() {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                callback.onConnecting();
            }
        });
    }

    @Override
    public void onConnected(final long total, final boolean isRangeSupport) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                callback.onConnected(total, isRangeSupport);
            }
        });
    }

    @Override
    public void onProgress(final long finished, final long total, final int percent) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(finished, total, percent);
            }
        });
    }

    @Override
    public void onCompleted() {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted();
            }
        });
    }

    @Override
    public void onDownloadPaused() {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadPaused();
            }
        });
    }

    @Override
    public void onDownloadCanceled() {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadCanceled();
            }
        });
    }

    @Override
    public void onFailed(final Exception e) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(e);
            }
        });
    }
}
