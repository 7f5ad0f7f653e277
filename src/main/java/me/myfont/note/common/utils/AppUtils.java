/*
 * Static helpers shared by the app: unit conversion against the application's display metrics,
 * manifest meta-data lookup, MD5 hex digests, screen and status-bar measurements, list height
 * measuring, a double-click guard, and small string and number checks. Screen width and height are
 * cached in static fields after the first nonzero read. Every isFastClick caller shares the same
 * lastClickTime. Most helpers reach the application or current activity through QsHelper, so the
 * framework must be set up first.
 */
package me.myfont.note.common.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qsmaxmin.qsbase.common.utils.QsHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Zero means not read yet; once set, the value stays fixed for the rest of the process.
     */
    private static int  cachedScreenWidth;
    private static int  cachedScreenHeight;
    private static long lastClickTime;

    public static int dpToPx(float dp) {
        return (int) dpToPixels(QsHelper.getInstance().getApplication().getResources(), dp);
    }

    public static int spToPx(float sp) {
        return (int) spToPixels(QsHelper.getInstance().getApplication().getResources(), sp);
    }

    /**
     * Adding 0.5 makes the int cast in dpToPx round to nearest: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.0, so 28 px.
     */
    public static float dpToPixels(Resources resources, float dipValue) {
        float scale = resources.getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }

    /**
     * There is no rounding term here, so spToPx truncates: 10 sp at scaledDensity 2.75 gives 27.5,
     * which casts to 27.
     */
    public static float spToPixels(Resources resources, float spValue) {
        float scale = resources.getDisplayMetrics().scaledDensity;
        return spValue * scale;
    }

    public static String getMetaData(String key, String defaultValue) {
        PackageManager pm     = QsHelper.getInstance().getApplication().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(QsHelper.getInstance().getApplication().getPackageName(), PackageManager
                    .GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
        // Any stored type is turned into text with toString, so an integer meta-data value comes
        // back as its decimal string; a missing package, bundle or key returns defaultValue.
        if (appInfo != null && appInfo.metaData != null && appInfo.metaData.get(key) != null) {
            Object obj    = appInfo.metaData.get(key);
            String result = null;
            if (obj != null) {
                result = obj.toString();
            }
            if (result != null) {
                return result;
            }
        }
        return defaultValue;
    }

    /**
     * Returns 32 lowercase hex digits, two per digest byte, or null if MD5 is unavailable; the
     * input is encoded with the platform default charset.
     */
    public static String md5(String value) {
        String re_md5 = null;
        try {
            // MessageDigest类用于为应用程序提供信息摘要算法的功能，如 MD5 或 SHA 算法
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算后获得字节数组,将byte转换成int，然后将10进制的int，转换成16进制
            byte[] bytes = md.digest(value.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking after the shift drops sign extension: byte 0xA3 is -93, -93 >> 4 is -6,
                // and -6 & 0x0F is 0x0A, giving "a" and then "3" from the low nibble.
                sb.append(Integer.toHexString((b >> 4) & 0x0F));
                sb.append(Integer.toHexString(b & 0x0F));
            }
            // 转换为全小写
            re_md5 = sb.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_md5;
    }

    /**
     * Get screen width by pixels
     */
    public static int getScreenWidth() {
        if (cachedScreenWidth != 0) {
            return cachedScreenWidth;
        }
        return getScreenWidth(QsHelper.getInstance().getScreenHelper().currentActivity());
    }

    public static int getScreenWidth(Activity activity) {
        if (cachedScreenWidth != 0) {
            return cachedScreenWidth;
        }
        // Without an activity this returns 0 and leaves the cache empty, so a later call tries
        // again.
        if (activity == null) return 0;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        cachedScreenWidth = metrics.widthPixels;
        return cachedScreenWidth;
    }

    /**
     * Get screen height by pixels
     */
    public static int getScreenHeight() {
        if (cachedScreenHeight != 0) {
            return cachedScreenHeight;
        }
        return getScreenHeight(QsHelper.getInstance().getScreenHelper().currentActivity());
    }

    public static int getScreenHeight(Activity activity) {
        if (cachedScreenHeight != 0) {
            return cachedScreenHeight;
        }
        // Same as the width path: 0 without an activity, and the cache stays empty.
        if (activity == null) return 0;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        cachedScreenHeight = metrics.heightPixels;
        return cachedScreenHeight;
    }

    /**
     * 获取状态栏top
     */
    public static int getStatusBarTop() {
        Rect rect = new Rect();
        // Reads the top edge of the current activity's visible window frame, so it needs a current
        // activity with an attached window.
        QsHelper.getInstance().getScreenHelper().currentActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        //获取status_bar_height资源的ID
        int      result     = 0;
        Resources resources = QsHelper.getInstance().getApplication().getResources();
        // Looks up the platform's own status_bar_height dimen by name; if no id is found, the
        // result stays 0.
        int      resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取listView的高度
     */
    public static int getListViewHeight(ListView listView) {
        if (listView == null) {
            return 0;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, so each item takes the
            // height it asks for. A new view is built for each item because no convertView is
            // passed, and divider heights are not added.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        return height;
    }

    /**
     * Compares against the shared lastClickTime and updates it on every call. Calls at 1000, 1500
     * and 2000 ms, with no earlier call, return false, true and true, because each later gap of
     * 500 is under 600.
     */
    public static boolean isFastClick() {
        long now  = System.currentTimeMillis();
        long time = now - lastClickTime;
        if (time < 600) {
            lastClickTime = now;
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 是否为数字
     */
    public static boolean isNumeric(String str) {
        // Null or empty returns false; otherwise "[0-9]*" must match the whole string, so "007"
        // passes and "-1" or "1.5" fail.
        if (TextUtils.isEmpty(str)) return false;
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static boolean isSdCardMounted() {
        // True only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount
        // reports a different state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Rounds the quotient half up by adding 0.5 before the int cast: 7 / 2 = 3.5 becomes 4. For
     * negatives the cast truncates toward zero, so -7 / 2 = -3.5 becomes -3. A zero divisor gives
     * Infinity, which the cast turns into Integer.MAX_VALUE.
     */
    public static int divideRound(float dividend, float divisor) {
        return (int) (dividend / divisor + 0.5f);
    }
}
