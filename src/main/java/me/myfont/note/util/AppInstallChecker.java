package me.myfont.note.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Looks up other apps through the PackageManager: the sign-in and share apps, and the
 * handwriting-font app the font panel opens. isQQInstalled and isQqInstalled are the same check.
 */
public class AppInstallChecker {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** The app that makes a font from the user's handwriting. */
    private static final String HANDWRITING_FONT_PACKAGE = "com.handwriting.makefont";

    public static boolean isQQInstalled(Context context) {
        return isPackageInstalled(context, QQ_PACKAGE);
    }

    public static boolean isQqInstalled(Context context) {
        return isQQInstalled(context);
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, WECHAT_PACKAGE);
    }

    public static boolean isWeiboInstalled(Context context) {
        return isPackageInstalled(context, WEIBO_PACKAGE);
    }

    /** Whether the handwriting-font app is installed. */
    public static boolean isAppInstalled(Context context) {
        return isPackageInstalled(context, HANDWRITING_FONT_PACKAGE);
    }

    /** Starts the app's launcher screen; nothing happens if it has none. */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.error("AppInstallChecker", "no launch intent for " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
