package me.myfont.fontsdk.util;

import android.util.Log;

import me.myfont.fontsdk.config.SdkConfig;

/**
 * Log of the manager and DAO layer; debug lines only in debug mode, errors always.
 */
public class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        if (SdkConfig.debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
