package me.myfont.fontsdk.task;

import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.core.DispatchListener;
import me.myfont.fontsdk.core.HttpCall;
import me.myfont.fontsdk.core.UiDispatcher;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.utils.Logger;

/**
 * Takes the outcome of one request on its worker thread and hands it to the callback on the UI
 * thread, through {@link HttpStatusDeliveryRunnable}.
 */
public class ResultDispatcher implements DispatchListener, HttpCall {

    private static final String TAG = "ResultDispatcher";

    private final UiDispatcher uiDispatcher;
    private final FontHttpCallback callback;
    private volatile int status;
    private volatile Object result;
    private volatile Exception exception;
    private boolean delivered;

    public ResultDispatcher(UiDispatcher uiDispatcher, FontHttpCallback callback) {
        this.uiDispatcher = uiDispatcher;
        this.callback = callback;
    }

    @Override
    public void onStarted() {
        // Only logged: a started event is never handed to the callback.
        Logger.d(TAG, "onStarted");
    }

    @Override
    public void onCompleted(Object result) {
        deliver(205, result, null);
    }

    @Override
    public void onFailed(Exception e) {
        DownloadException failure = e instanceof DownloadException ? (DownloadException) e
                : new DownloadException(208, String.valueOf(e), e);
        deliver(208, null, failure);
    }

    private synchronized void deliver(int status, Object result, Exception exception) {
        // One request has one outcome; a second one is ignored.
        if (delivered) {
            return;
        }
        delivered = true;
        this.status = status;
        this.result = result;
        this.exception = exception;
        if (callback != null) {
            uiDispatcher.execute(new HttpStatusDeliveryRunnable(this));
        }
    }

    @Override
    public FontHttpCallback getCallback() {
        return callback;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Object getResult() {
        return result;
    }

    @Override
    public Exception getException() {
        return exception;
    }
}
