/*
 * Response whose responseData holds one font's id, name, price and picture URL; the list responses
 * below reuse FontData as their item type.
 */
package me.myfont.note.common.response;

import com.qsmaxmin.qsbase.common.model.QsModel;

import me.myfont.note.common.model.BaseResponse;

public class FontDetailResponse extends BaseResponse {

    public FontData responseData;

    public static class FontData extends QsModel {
        public String fontId;
        public String fontName;
        public int    price;
        public String showPicUrl;
    }
}
