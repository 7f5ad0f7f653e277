package me.myfont.fontsdk.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app key from the application's manifest meta-data.
 */
public class MetaDataUtils {

    /** Name of the {@code <meta-data>} entry that holds the app key. */
    public static final String APP_KEY_NAME = "FONT_SDK_APPKEY";

    private MetaDataUtils() {
    }

    /**
     * @return the key, or null when the manifest has none
     */
    public static String readAppKey(Application app) {
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(APP_KEY_NAME);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
