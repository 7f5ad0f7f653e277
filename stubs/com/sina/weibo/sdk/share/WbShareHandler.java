// Stand-in for the Weibo SDK 4.x (not served by any registry): sharing to Weibo. No Weibo app is
// installed and the Weibo web share page cannot be reached here, so a share goes nowhere and no
// result comes back (the app registers no share callback).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String TAG = "WbShareHandler";
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (message == null || !message.checkArgs()) {
            Log.w(TAG, "shareMessage: nothing to share");
            return;
        }
        Log.w(TAG, "shareMessage: Weibo is not installed and the Weibo share page cannot be reached");
    }
}
