/*
 * Pages through the fonts of one series, inheriting pageSize 10, and filters them by seven string
 * fields under searchMap.
 */
package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * Request body posted as JSON.
 */
public class ModelSeriesFontChildListReq extends BaseModelReqOpen {

    /**
     * Each filter is null until set; seriesId names the series being listed.
     */
    public SearchMap searchMap = new SearchMap();

    public static class SearchMap implements java.io.Serializable {
        public String seriesId;
        public String type;
        public String fontCode;
        public String fontMode;
        public String formater;
        public String level;
        public String thickness;
    }
}
