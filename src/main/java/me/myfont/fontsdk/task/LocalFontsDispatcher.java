/*
 * Starts a LocalFontsTask for a DownloadRecordStore on the supplied Executor and forwards its
 * result to a DispatchListener. The task calls back on its executor thread. onHttpCompleted
 * records status 205 and passes the list of fonts whose files still exist to the listener;
 * onHttpFailed records 208 and forwards the exception.
 */
package me.myfont.fontsdk.task;

import java.util.concurrent.Executor;

import me.myfont.fontsdk.config.DownloadConfig;
import me.myfont.fontsdk.core.DispatchListener;
import me.myfont.fontsdk.core.Dispatcher;
import me.myfont.fontsdk.core.HttpTask;
import me.myfont.fontsdk.dao.DownloadRecordStore;
import me.myfont.fontsdk.utils.Logger;

/**
 * Loads the locally stored fonts with {@link LocalFontsTask} on the given {@link Executor}.
 */
public class LocalFontsDispatcher implements Dispatcher, HttpTask.OnHttpListener {

    private final static String TAG = "LocalFontsImpl";
    private Executor executor;

    private DispatchListener listener;

    private int status;
    private DownloadRecordStore fontSource;
    private DownloadConfig helper;

    public LocalFontsDispatcher(DownloadRecordStore fontSource, DispatchListener listener, Executor executor, String cacheDir, DownloadConfig helper) {
        this.fontSource = fontSource;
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
        // Each call queues a new LocalFontsTask that scans the store again.
        executor.execute(new LocalFontsTask(fontSource, this));
    }

    @Override
    public void onHttpFailed(Exception exception) {
        Logger.d(TAG,"onHttpFailed");
        status = 208;
        listener.onFailed(exception);
        onHttpFinish();
        Logger.d(TAG,"onHttpFailed|Status|" + status);
        Logger.d(TAG,"onHttpFailed|DownloadException|" + exception);
    }

    @Override
    public void onHttpCompleted(Object fonts) {
        Logger.d(TAG,"onHttpCompleted||");
        status = 205;
        // Runs on the executor thread while LocalFontsTask holds the lock on this dispatcher.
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
