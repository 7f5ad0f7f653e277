/*
 * Asks for one series by seriesId and type; it has no paging because it extends BaseModelReq
 * directly.
 */
package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.BaseModelReq;

/**
 * Request body posted as JSON.
 */
public class ModelSeriesFontDetailReq extends BaseModelReq {

    /**
     * Created with the request, so never null unless replaced.
     */
    public SearchMap searchMap = new SearchMap();

    public static class SearchMap implements java.io.Serializable {
        public String seriesId;
        public String type;
    }
}
