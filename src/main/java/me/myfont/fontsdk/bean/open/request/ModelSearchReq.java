/*
 * Pages a text search, inheriting pageNumber from 0 and pageSize 10, with searchStr and platType
 * under searchMap.
 */
package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * Request body posted as JSON.
 */
public class ModelSearchReq extends BaseModelReqOpen {

    /**
     * Created with the request, so searchStr and platType can be set directly.
     */
    public SearchMap searchMap = new SearchMap();

    public static class SearchMap implements java.io.Serializable {
        public String searchStr;
        public String platType;
    }
}
