/*
 * Wraps a list of FontData in fontBos; the nested data extends BaseResponse, so it carries its own
 * code and paging fields.
 */
package me.myfont.note.common.response;

import java.util.List;

import me.myfont.note.common.model.BaseResponse;

public class FontListResponse extends BaseResponse {
    public FontListData responseData;

    public static class FontListData extends BaseResponse {
        public List<FontDetailResponse.FontData> fontBos;
    }
}
