/*
 * Pages through the fonts for a phone and app key, inheriting pageNumber from 0 and pageSize 10.
 */
package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * Request body posted as JSON.
 */
public class ModelFontListTelReq extends BaseModelReqOpen {

    /**
     * Holds the phone and appKey filters, both null until set.
     */
    public SearchMap searchMap = new SearchMap();

    public static class SearchMap implements java.io.Serializable {
        public String phone;
        public String appKey;
    }
}
