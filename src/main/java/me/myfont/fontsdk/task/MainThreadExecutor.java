package me.myfont.fontsdk.task;

import android.os.Handler;

import me.myfont.fontsdk.core.ResponseDispatcher;
import me.myfont.fontsdk.core.UiDispatcher;

/**
 * Runs work on the thread of the given handler (the main thread).
 */
public class MainThreadExecutor implements UiDispatcher, ResponseDispatcher {

    private final Handler handler;

    public MainThreadExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
