package me.myfont.fontsdk.core;

import java.util.concurrent.Executor;

/**
 * Runs download events on the UI thread.
 */
public interface ResponseDispatcher extends Executor {
}
