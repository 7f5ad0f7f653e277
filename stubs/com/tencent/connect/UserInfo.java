// Stand-in for the QQ open SDK (not served by any registry): reads the signed-in user's QQ profile.
// The profile service cannot be reached here, so the listener gets the SDK's network error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(-1, "no valid QQ session", null));
                } else {
                    listener.onError(new UiError(-2, "network error", "the QQ profile service is not reachable"));
                }
            }
        });
    }
}
