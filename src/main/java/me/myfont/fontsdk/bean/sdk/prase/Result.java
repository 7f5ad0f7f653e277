package me.myfont.fontsdk.bean.sdk.prase;

import me.myfont.fontsdk.bean.BaseModelPrase;

/**
 * Answer of the app-key check: data is "false" when the key is refused.
 */
public class Result extends BaseModelPrase {

    public String data;

    @Override
    public String toString() {
        return "Result{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
