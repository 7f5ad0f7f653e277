package me.myfont.fontsdk.config;

import android.app.Application;
import android.os.Environment;

/**
 * The SDK's settings and state, filled by FounderFont.init.
 */
public class SdkConfig {

    public static Application application;
    public static String appKey;
    public static String packageName;
    public static String bundleId = "";
    public static String sha = "";
    public static String sdkInfo;
    public static boolean initialized;
    public static boolean debugMode;
    /**
     * Licence state. It stays false until the server has confirmed the key, so a refused key or a
     * check that failed leaves the key-gated queries unusable.
     */
    public static boolean appKeyUsable = false;
    /** Folder of downloaded fonts (ends with a separator); init appends the app key. */
    public static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myfont/fonts/";

    private SdkConfig() {
    }
}
