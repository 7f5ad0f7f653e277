/*
 * Adds a nested searchMap to BaseRequest; subjectCount is set explicitly to 0, fontCount defaults
 * to 0 and groupId to null until the caller fills them.
 */
package me.myfont.note.common.search;

import com.qsmaxmin.qsbase.common.model.QsModel;

import me.myfont.note.common.model.BaseRequest;

public class FontSearchRequest extends BaseRequest {
    public SearchParams searchMap = new SearchParams();

    public static class SearchParams extends QsModel {
        public int    subjectCount = 0;
        public int    fontCount;
        public String groupId;
    }
}
