// Stand-in for the Mob SDK (not served by any registry): keeps the application context and the
// user's answer to the privacy policy, which the SMS stand-in (cn.smssdk.SMSSDK) checks. No key and
// no network.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static volatile Context context;
    /** null = not answered yet, else the user's answer. */
    private static volatile Boolean policyGranted;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /** False only when the user declined the privacy policy. */
    public static boolean isPolicyRefused() {
        return Boolean.FALSE.equals(policyGranted);
    }
}
