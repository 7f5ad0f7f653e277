/*
 * Logs the outcome of the download-statistics request at debug level; a null result prints as
 * null, and a success line shows the answer's class name, code and msg.
 */
package me.myfont.fontsdk;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.utils.Logger;

/**
 * Answer of the download statistics call; it is only logged.
 */
class FontVersionCallback implements FontHttpCallback<BaseModelPrase> {
    /**
     * Set by the constructor and not read by either callback method.
     */
    final FounderFont founderFont;

    FontVersionCallback(FounderFont founderFont) {
        this.founderFont = founderFont;
    }

    @Override
    public void onSuccess(BaseModelPrase result) {
        Logger.d("FontVersionCallback", "download recorded|" + result);
    }

    @Override
    public void onFailed(Exception e) {
        Logger.d("FontVersionCallback", "download not recorded|" + e);
    }
}
