/*
 * Response carrying a list of recommendation groups. Each group has its name, id, picture, subject
 * and font counts, and a list of FontData in fontBos. RecommendGroup extends BaseResponse, so
 * every group also exposes code and paging fields.
 */
package me.myfont.note.common.response;

import java.util.List;

import me.myfont.note.common.model.BaseResponse;

public class RecommendGroupResponse extends BaseResponse {

    public List<RecommendGroup> responseData;

    public static class RecommendGroup extends BaseResponse {
        public String                            groupName;
        public String                            groupId;
        public String                            picUrl;
        public int                               subjectCount;
        public int                               fontCount;
        public List<FontDetailResponse.FontData> fontBos;
    }
}
