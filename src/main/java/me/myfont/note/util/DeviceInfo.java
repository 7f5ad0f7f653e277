/*
 * Answers whether the device has a connected active network, optionally warning the user through
 * ToastUtils when it has not, and whether that network is Wi-Fi. It also offers helpers that need
 * no instance: dp to pixels from the system's metrics, an activity's display height, a hex MD5
 * digest and a way into the system's network settings. Instance methods work through the Context
 * given to the constructor; the static ones take what they need as parameters.
 */
package me.myfont.note.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import me.myfont.note.R;

/**
 * Network state and small device helpers. isNetworkConnected and isNetConnected are the same check.
 */
public class DeviceInfo {

    /**
     * Used for every system-service lookup of the instance methods, and kept for as long as the
     * object lives.
     */
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * @param showToast when true and there is no network, the user is told so
     */
    public boolean isNetworkConnected(boolean showToast) {
        return isNetworkConnected(context, showToast);
    }

    public boolean isNetConnected(boolean showToast) {
        return isNetworkConnected(context, showToast);
    }

    public static boolean isNetworkConnected(Context context, boolean showToast) {
        boolean connected = false;
        // With no connectivity service, connected stays false and the check reports no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            connected = info != null && info.isConnected();
        }
        // A connected result never shows a toast, whatever showToast says.
        if (!connected && showToast) {
            ToastUtils.showToastByResId(context, R.string.toast_network_failed);
        }
        return connected;
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected active network of Wi-Fi type counts, so a connected mobile network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** dp to pixels with the system's display metrics, so it needs no Context. */
    public static int dpToPx(int dp) {
        // The system's resources are used, so the app's own configuration plays no part. With
        // density 2.0, 15 dp gives 30.5, and the cast makes it 30.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * dm.density + 0.5f);
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, or null for a null value. */
    public static String md5(String value) {
        if (value == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two hex digits, high half first. The 0x0F masks drop the sign, so
            // byte -1 gives "ff" and byte 5 gives "05", and the 16 digest bytes always give 32
            // characters.
            for (byte b : bytes) {
                sb.append(Integer.toHexString((b >> 4) & 0x0F));
                sb.append(Integer.toHexString(b & 0x0F));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Either failure gives null, just as a null input does.
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the system's Wi-Fi settings, or the general wireless settings if there is none. */
    public static void openWifiSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            } catch (ActivityNotFoundException ignored) {
                Logger.error("DeviceInfo", "no settings screen: " + ignored.getMessage());
            }
        }
    }
}
