/*
 * Dispatches an HttpRequest to a GET or POST worker on the supplied Executor and forwards the
 * worker's outcome to a DispatchListener. start picks the worker from the request's method. The
 * worker later calls onHttpCompleted or onHttpFailed on its executor thread, and each of these
 * sets status before forwarding to the listener.
 */
package me.myfont.fontsdk.task;

import java.util.concurrent.Executor;

import me.myfont.fontsdk.bean.HttpRequest;
import me.myfont.fontsdk.config.DownloadConfig;
import me.myfont.fontsdk.core.DispatchListener;
import me.myfont.fontsdk.core.Dispatcher;
import me.myfont.fontsdk.core.HttpTask;
import me.myfont.fontsdk.utils.Logger;

/**
 * Networking layer: runs a request with {@link HttpGetTask} or {@link HttpPostTask} as helpers
 * on the given {@link Executor}.
 */
public class HttpTask2 implements Dispatcher, HttpTask.OnHttpListener {

    private final static String TAG = "HttpImpl";
    private Executor executor;

    private DispatchListener listener;

    /**
     * Last stage seen: 201 started, 205 completed, 208 failed; a plain int written from the worker
     * thread.
     */
    private int status;
    private HttpRequest request;
    private DownloadConfig helper;

    public HttpTask2(HttpRequest request, DispatchListener listener, Executor executor, String cacheDir, DownloadConfig helper) {
        this.request = request;
        this.listener = listener;
        this.executor = executor;
        this.helper = helper;
        init();
    }

    private void init() {
        Logger.d(TAG,"init||");
    }

    @Override
    public void start() {
        Logger.d(TAG,"start||");
        // Matching is exact and case-sensitive: a null request, a null method, or any method other
        // than GET or POST starts nothing, and no callback follows.
        if (request != null && request.getHttpMethod() != null)
            switch (request.getHttpMethod()) {
                case "GET":
                    executor.execute(new HttpGetTask(request, this));
                    break;
                case "POST":
                    executor.execute(new HttpPostTask(request, this));
                    break;
            }
    }

    @Override
    public void onHttpFailed(Exception exception) {
        Logger.d(TAG,"onHttpFailed");
        status = 208;
        // Called on the worker thread while the worker holds the lock on this object, because the
        // worker receives this dispatcher as its listener.
        listener.onFailed(exception);
        onHttpFinish();
        Logger.d(TAG,"onHttpFailed|Status|" + status);
        Logger.d(TAG,"onHttpFailed|DownloadException|" + exception);
    }

    @Override
    public void onHttpCompleted(Object fonts) {
        Logger.d(TAG,"onHttpCompleted||");
        status = 205;
        listener.onCompleted(fonts);
        onHttpFinish();
        Logger.d(TAG,"onHttpCompleted|Status|" + status);
        Logger.d(TAG,"onHttpCompleted|Fonts|" + fonts);
    }

    @Override
    public void onHttpFinish() {

    }


    @Override
    public void onHttpStarted() {
        Logger.d(TAG,"onHttpStarted||");
        // Sets the started stage and notifies the listener on whatever thread calls this method.
        status = 201;
        listener.onStarted();
    }
}
