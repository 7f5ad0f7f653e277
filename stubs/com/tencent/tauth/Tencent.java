// Stand-in for the QQ open SDK (not served by any registry). No QQ app is installed and the QQ
// sign-in and share services cannot be reached here, so login and shareToQQ answer as the SDK does
// when QQ is absent: the listener gets onError (asynchronously, on the main thread). No session is
// ever made up; a session exists only when the app sets a token and open id itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** Error code the SDK gives when the QQ app is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        deliverError(listener, new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed",
                "QQ sign-in needs the QQ app or the QQ web sign-in page, neither is available"));
        return ERROR_QQ_NOT_INSTALLED;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        deliverError(listener, new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed",
                "sharing to QQ needs the QQ app"));
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * Results of QQ's own activities come back here; the stand-in never starts one, so no
     * result is ever for it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static void deliverError(final IUiListener listener, final UiError error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
