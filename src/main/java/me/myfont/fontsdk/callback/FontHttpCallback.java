package me.myfont.fontsdk.callback;

/**
 * Result of an SDK query, delivered on the main thread. The result may be null when the answer was
 * empty or did not parse.
 */
public interface FontHttpCallback<T> {

    void onSuccess(T result);

    void onFailed(Exception e);
}
