package me.myfont.fontsdk.core;

import me.myfont.fontsdk.callback.FontHttpCallback;

/**
 * The state of one request as delivered to its callback: 201 started, 205 completed, 208 failed.
 */
public interface HttpCall {

    FontHttpCallback getCallback();

    int getStatus();

    Object getResult();

    Exception getException();
}
