package me.myfont.fontsdk.callback;

/**
 * Events of one font download, delivered on the main thread. Exactly one of onCompleted,
 * onDownloadPaused, onDownloadCanceled and onFailed ends a download.
 */
public interface FontDownloadCallback {

    void onStarted();

    void onConnecting();

    void onConnected(long total, boolean isRangeSupport);

    void onProgress(long finished, long total, int percent);

    void onCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onFailed(Exception e);
}
