package me.myfont.fontsdk.core;

import me.myfont.fontsdk.exception.DownloadException;

/**
 * Downloads one byte range of a file on a pool thread.
 */
public interface DownloadWorker extends Runnable {

    void pause();

    void cancel();

    /** Events of one worker, on its pool thread; each worker ends with exactly one of the last four. */
    interface OnDownloadListener {

        void onDownloadProgress(long finished, long length);

        void onDownloadCompleted();

        void onDownloadPaused();

        void onDownloadCanceled();

        void onDownloadFailed(DownloadException e);
    }
}
