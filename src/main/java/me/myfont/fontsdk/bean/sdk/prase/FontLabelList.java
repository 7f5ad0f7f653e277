package me.myfont.fontsdk.bean.sdk.prase;

import me.myfont.fontsdk.bean.BaseModelPrase;

/**
 * Answer of an app-key query; only the common fields are read.
 */
public class FontLabelList extends BaseModelPrase {
}
