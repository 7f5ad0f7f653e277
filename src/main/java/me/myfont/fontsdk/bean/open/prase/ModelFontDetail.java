package me.myfont.fontsdk.bean.open.prase;

import me.myfont.fontsdk.bean.BaseModelPrase;

/**
 * Answer of an open-platform query; only the common fields are read.
 */
public class ModelFontDetail extends BaseModelPrase {
}
