package me.myfont.fontsdk.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.config.SdkConfig;

/**
 * The app-key gate of the queries, and the app identity sent with every request.
 */
public class SdkUtils {

    private SdkUtils() {
    }

    /**
     * @return true when the query may run: there is a callback and the server has accepted the key.
     * A refused or unchecked key makes the callback fail.
     */
    public static boolean checkCallback(FontHttpCallback<?> callback) {
        if (callback == null) {
            return false;
        }
        if (!SdkConfig.appKeyUsable) {
            Logger.info("appKey unusable, request refused");
            callback.onFailed(new IllegalStateException("appKey is not usable"));
            return false;
        }
        return true;
    }

    /**
     * Fills {@link SdkConfig#bundleId} (the package name) and {@link SdkConfig#sha} (SHA-1 of the
     * signing certificate, when there is one) and describes the SDK's host.
     */
    public static String buildSdkInfo(Application app) throws Exception {
        String packageName = app.getPackageName();
        SdkConfig.bundleId = packageName;
        PackageInfo info = app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        if (signatures != null && signatures.length > 0) {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b & 0xff));
            }
            SdkConfig.sha = sb.toString();
        }
        return "os=android;osVersion=" + Build.VERSION.SDK_INT + ";bundleId=" + packageName
                + ";appVersion=" + info.versionName + ";sha=" + SdkConfig.sha;
    }
}
