// Stand-in for the Weibo SDK 4.x (not served by any registry; the served 11.x has another API):
// keeps the app's AuthInfo. No Weibo app is installed and the Weibo services cannot be reached here.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }

    /** Whether the Weibo app is on the device: never here. */
    public static boolean isWbInstall(Context context) {
        return false;
    }
}
