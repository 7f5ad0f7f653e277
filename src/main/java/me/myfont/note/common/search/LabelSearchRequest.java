/*
 * Adds a nested searchMap to BaseRequest holding a labelId and a free-text searchStr, both null
 * unless set; every request gets its own searchMap.
 */
package me.myfont.note.common.search;

import com.qsmaxmin.qsbase.common.model.QsModel;

import me.myfont.note.common.model.BaseRequest;

public class LabelSearchRequest extends BaseRequest {
    public LabelSearchParams searchMap = new LabelSearchParams();

    public static class LabelSearchParams extends QsModel {
        public String labelId;
        public String searchStr;
    }
}
