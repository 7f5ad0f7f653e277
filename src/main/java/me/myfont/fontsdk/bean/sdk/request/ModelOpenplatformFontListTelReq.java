/*
 * Pages the fonts of a mobile number for an app key; the paging values are strings with no
 * default.
 */
package me.myfont.fontsdk.bean.sdk.request;

import me.myfont.fontsdk.bean.BaseModelReq;

/**
 * Request body posted as JSON.
 */
public class ModelOpenplatformFontListTelReq extends BaseModelReq {

    public String pageNumber;
    public String pageSize;
    public SearchMap searchMap = new SearchMap();

    public static class SearchMap implements java.io.Serializable {
        /**
         * The key here is mobile, while the open-platform ModelFontListTelReq uses phone.
         */
        public String mobile;
        public String appKey;
    }
}
