package me.myfont.fontsdk.core;

/**
 * One font download that can be started, paused and cancelled.
 */
public interface Downloader {

    /** True from start() until the download has ended (completed, paused, cancelled or failed). */
    boolean isRunning();

    void start();

    void pause();

    void cancel();

    interface OnDestroyedListener {

        /** Called on the main thread once the download identified by key has ended. */
        void onDestroyed(String key, Downloader downloader);
    }
}
