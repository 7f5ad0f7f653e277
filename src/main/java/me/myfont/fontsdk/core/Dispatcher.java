package me.myfont.fontsdk.core;

/**
 * Starts one queued piece of work.
 */
public interface Dispatcher {

    void start();
}
