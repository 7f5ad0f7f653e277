package me.myfont.fontsdk.core;

import java.util.concurrent.Executor;

/**
 * Runs query results on the UI thread.
 */
public interface UiDispatcher extends Executor {
}
