package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.BaseModelReq;

/**
 * Request body posted as JSON (download statistics).
 */
public class ModelFontDownloadReq extends BaseModelReq {

    public String fontId;
    public String versionId;
}
