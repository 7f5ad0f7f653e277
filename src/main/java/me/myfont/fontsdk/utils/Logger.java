/*
 * Sends debug and info lines to the Android log only while SdkConfig.debugMode is set; the
 * overloads without a tag use the shared FontSdk tag.
 */
package me.myfont.fontsdk.utils;

import android.util.Log;

import me.myfont.fontsdk.config.SdkConfig;

/**
 * SDK log, written only in debug mode.
 */
public class Logger {

    private static final String TAG = "FontSdk";

    private Logger() {
    }

    public static void d(String tag, String msg) {
        if (SdkConfig.debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void info(String msg) {
        if (SdkConfig.debugMode) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    /**
     * Delegates to d(tag, msg), so it also writes only in debug mode.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
