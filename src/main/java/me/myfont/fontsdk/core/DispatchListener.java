package me.myfont.fontsdk.core;

/**
 * Receives the outcome of a dispatched request, on the worker thread.
 */
public interface DispatchListener {

    void onStarted();

    void onCompleted(Object result);

    void onFailed(Exception e);
}
