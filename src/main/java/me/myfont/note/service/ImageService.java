package me.myfont.note.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import me.myfont.note.R;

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
        // foreground at once. The channel must exist before a notification is built for its id,
        // and the notification is removed again after one second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
            Notification notification = new Notification
                    .Builder(getApplicationContext(), TAG)
                    .build();
            startForeground(2019, notification);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                }
            }, 1000);
        }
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
