package me.myfont.note.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Started by InitUtils for every process kind once the image loader is set up; while it runs it
 * keeps the process that uses the image loader (the editor, or the picture-editing screens)
 * alive in the background. It has no work of its own, is not bound and is not restarted by the
 * system.
 */
public class ImageService extends Service {
    private static final String TAG = "ImageService";

    /**
     * Bound to the main looper, so the stopForeground runnable runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 the service was started with startForegroundService, so it must go into the
        // foreground at once, as DataUpdateService does.
        DataUpdateService.startBriefForeground(this, TAG, mainHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
