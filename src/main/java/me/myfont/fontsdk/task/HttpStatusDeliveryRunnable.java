/*
 * Delivers an HttpCall's current outcome to its FontHttpCallback. Status 205 passes getResult to
 * onSuccess, 208 casts the call's exception to DownloadException and passes it to onFailed, and
 * 201 is only logged.
 */
package me.myfont.fontsdk.task;

import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.core.HttpCall;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.utils.Logger;

public class HttpStatusDeliveryRunnable implements Runnable {

    private final static String TAG = "HttpStatusDeliveryR";

    private final HttpCall task;
    /**
     * Taken from the call once, in the constructor.
     */
    private final FontHttpCallback callback;

    public HttpStatusDeliveryRunnable(HttpCall task) {
        this.task = task;
        this.callback = task.getCallback();
    }

    @Override
    public void run() {
        Logger.d(TAG, "run");
        // Any status other than 201, 205 or 208 does nothing.
        switch (task.getStatus()) {
            case 201:
                Logger.d(TAG, "|STATUS_STARTED|");
                break;
            case 205:
                Logger.d(TAG, "|STATUS_COMPLETED|");
                callback.onSuccess(task.getResult());
                break;
            case 208:
                Logger.d(TAG, "|STATUS_FAILED|" + "Exception|" + task.getException() );
                callback.onFailed((DownloadException) task.getException());
                break;
        }
    }
}
