// Stand-in for the Weibo SDK 4.x (not served by any registry): Weibo sign-in. Without the Weibo app
// the SDK falls back to the Weibo web sign-in page, which cannot be reached here, so authorize
// answers with onFailure (asynchronously, on the main thread); it never makes up a token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        if (listener == null) {
            return;
        }
        final String message = WbSdk.getAuthInfo() == null
                ? "please init sdk before use it. Wb.install()"
                : "Weibo is not installed and the Weibo sign-in page cannot be reached";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new WbConnectErrorMessage("-1", message));
            }
        });
    }

    /** Results of Weibo's own sign-in activity come back here; the stand-in never starts one. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
