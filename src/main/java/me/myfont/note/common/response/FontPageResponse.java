/*
 * Paged font results: the items sit in responseData.list, and the nested page inherits
 * BaseResponse's total, page and last-page fields.
 */
package me.myfont.note.common.response;

import java.util.List;

import me.myfont.note.common.model.BaseResponse;

public class FontPageResponse extends BaseResponse {
    public FontPage responseData;

    public static class FontPage extends BaseResponse {
        public List<FontDetailResponse.FontData> list;
    }
}
