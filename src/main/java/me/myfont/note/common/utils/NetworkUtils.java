/*
 * Reports network and device facts used by request fields such as those in BaseRequest: the
 * connection type, the SIM operator group and a device id. Results come back as short string codes
 * from the constants below. Each method queries the system services of the application from
 * QsHelper on every call, with no caching.
 */
package me.myfont.note.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.qsmaxmin.qsbase.common.utils.QsHelper;

import java.util.UUID;

public class NetworkUtils {
    // networkType:
    //    1—移动网络
    //    2—WIFI
    public static final String VALUE_1A = "1";
    /**
     * The A constants feed getNetworkType and the B constants feed getOperatorType. VALUE_1A
     * equals VALUE_1B and VALUE_2A equals VALUE_2B as strings, so a bare value only has meaning
     * together with the field it came from.
     */
    public static final String VALUE_2A = "2";
    // operatorType:
    // 1—中国移动
    // 2—中国联通
    public static final String VALUE_1B = "1";
    public static final String VALUE_2B = "2";
    // 3—中国电信
    public static final String VALUE_3  = "3";
    // 4—其他
    public static final String VALUE_4  = "4";

    /**
     * 获取 IMEI 码；取不到时返回随机 UUID，没有权限时返回空串
     */
    public static String getDeviceId() {
        // Without READ_PHONE_STATE the method returns an empty string and does not touch
        // TelephonyManager.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(QsHelper.getInstance().getApplication(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) QsHelper.getInstance().getApplication().getSystemService(Context
                    .TELEPHONY_SERVICE);
            String           imei       = tm.getDeviceId();
            // A null or empty IMEI is replaced by a new random UUID, so in that case the id
            // differs on every call.
            if (imei != null && imei.length() != 0) {
                imei = tm.getDeviceId();
            } else {
                imei = UUID.randomUUID().toString();
            }
            return imei;
        }
        return "";
    }

    /**
     * 获取networkType
     */
    public static String getNetworkType() {
        String networkType = "";
        // Mobile is checked first, so with both mobile and Wi-Fi connected the result is VALUE_1A;
        // with neither connected it stays an empty string.
        if (NetworkUtils.isMobileConnected()) {
            networkType = NetworkUtils.VALUE_1A;
        } else if (NetworkUtils.isWifiConnected()) {
            networkType = NetworkUtils.VALUE_2A;
        }
        return networkType;
    }

    public static boolean isMobileConnected() {
        ConnectivityManager cm = (ConnectivityManager) QsHelper.getInstance().getApplication().getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no network of that type, which counts as
        // not connected.
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return ni != null && ni.isConnected();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) QsHelper.getInstance().getApplication().getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni != null && ni.isConnected();
    }

    /**
     * check the network is available
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cmr = (ConnectivityManager) QsHelper.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cmr != null) {
            // Returns true as soon as any network reported by getAllNetworkInfo is connected; a
            // null manager or array gives false.
            NetworkInfo[] allNetwork = cmr.getAllNetworkInfo();
            if (allNetwork != null) {
                for (NetworkInfo anAllNetwork : allNetwork) {
                    if (anAllNetwork.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取 operatorType
     */
    public static String getOperatorType() {
        TelephonyManager telManager = (TelephonyManager) QsHelper.getInstance().getApplication().getSystemService(Context
                .TELEPHONY_SERVICE);
        String operator = "";
        // getSimOperator gives the SIM's MCC plus MNC digits. The listed codes map to VALUE_1B
        // through VALUE_3, any other code maps to VALUE_4, and a null result gives an empty
        // string.
        String imsi = telManager.getSimOperator();
        if (imsi != null) {
            switch (imsi) {
                case "46000":
                case "46002":
                case "46007":
                    // 中国移动
                    return VALUE_1B;
                case "46001":
                    // 中国联通
                    return VALUE_2B;
                case "46003":
                    // 中国电信
                    return VALUE_3;
                default:
                    return VALUE_4;
            }
        }
        return operator;
    }
}
