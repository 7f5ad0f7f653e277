package me.myfont.fontsdk;

import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.fontsdk.bean.sdk.prase.Result;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.utils.Logger;
import me.myfont.fontsdk.utils.SdkUtils;

/**
 * asynchronized verify appKey result.
 */
final class AppKeyCheckCallback implements FontHttpCallback<Result> {
    /**
     * Marks the app key as unusable only when the data is "false".
     *
     * @param result verification result
     */
    public void handleResult(Result result) {
        if (result == null) {
            return;
        }
        if ("false".equals(result.data)) {
            Logger.info("appKey 不可用");
            SdkConfig.appKeyUsable = false;
        } else {
            //验证成功
            SdkConfig.appKeyUsable = true;
            Logger.info("appKey 可用");
        }
        SdkUtils.checkCallback(null);
    }

    @Override
    public void onFailed(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onSuccess(Result o) {
        handleResult(o);
    }
}
