/*
 * Response whose responseData is the label list itself, each entry a labelName and labelId, with
 * no nested page object.
 */
package me.myfont.note.common.response;

import com.qsmaxmin.qsbase.common.model.QsModel;

import java.util.List;

import me.myfont.note.common.model.BaseResponse;

public class LabelListResponse extends BaseResponse {
    public List<LabelItem> responseData;

    public static class LabelItem extends QsModel {
        public String labelName;
        public String labelId;
    }
}
