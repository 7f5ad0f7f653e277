/*
 * Implements the FontDownloadCallback methods as no-ops, so a subclass overrides only the events
 * it handles and the others are ignored.
 */
package me.myfont.note.ui.user;

import me.myfont.fontsdk.callback.FontDownloadCallback;

/**
 * Font download callback with empty handlers; screens override only the events they show.
 */
public abstract class DownloadCallback implements FontDownloadCallback {

    @Override
    public void onStarted() {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected(long length, boolean isRangeSupport) {
    }

    @Override
    public void onProgress(long finished, long total, int progress) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onDownloadPaused() {
    }

    @Override
    public void onDownloadCanceled() {
    }

    /**
     * A failure is silently dropped unless a subclass overrides this, so screens that report
     * errors must override it.
     */
    @Override
    public void onFailed(Exception ex) {
    }
}
