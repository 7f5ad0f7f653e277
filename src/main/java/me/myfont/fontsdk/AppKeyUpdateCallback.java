/*
 * Handles the reply to a repeated app key check. A successful reply sets the shared usable flag,
 * while a failed request only prints its stack trace.
 */
package me.myfont.fontsdk;

import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.fontsdk.bean.sdk.prase.Result;
import me.myfont.fontsdk.callback.FontHttpCallback;

/**
 * asynchronized update callback.
 */
class AppKeyUpdateCallback implements FontHttpCallback<Result> {
    final FounderFont founderFont;

    AppKeyUpdateCallback(FounderFont founderFont) {
        this.founderFont = founderFont;
    }

    /**
     * Marks the app key as unusable only when the data is "false".
     */
    public void applyResult(Result result) {
        if (result == null) {
            return;
        }
        // Any data other than the string "false", including null data, counts as usable.
        SdkConfig.appKeyUsable = !"false".equals(result.data);
    }

    @Override
    public void onFailed(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onSuccess(Result result) {
        applyResult(result);
    }
}
