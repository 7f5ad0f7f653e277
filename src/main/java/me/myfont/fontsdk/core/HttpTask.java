/*
 * Defines a request that an executor can run and whose pause and cancel state others can query;
 * its listener hears start, result, failure and finish.
 */
package me.myfont.fontsdk.core;

/**
 * A request runnable of the SDK.
 */
public interface HttpTask extends Runnable {

    boolean isPaused();

    boolean isCancelled();

    interface OnHttpListener {

        void onHttpStarted();

        void onHttpCompleted(Object result);

        void onHttpFailed(Exception e);

        void onHttpFinish();
    }
}
