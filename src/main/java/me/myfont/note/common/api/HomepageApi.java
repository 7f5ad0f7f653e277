/*
 * Declares the homepage store endpoints as annotated POST methods. Each takes a BaseRequest, or a
 * subclass such as LabelSearchRequest or FontSearchRequest, as the request body. Each returns a
 * BaseResponse subtype whose responseData has a different shape per endpoint.
 */
package me.myfont.note.common.api;

import com.qsmaxmin.qsbase.common.aspect.Body;
import com.qsmaxmin.qsbase.common.aspect.POST;

import me.myfont.note.common.model.BaseRequest;
import me.myfont.note.common.response.FontListResponse;
import me.myfont.note.common.response.FontPageResponse;
import me.myfont.note.common.response.LabelListResponse;
import me.myfont.note.common.response.RecommendGroupResponse;

public interface HomepageApi {

    /**
     * search and getFontList both return a paged FontPageResponse, so callers step through pages
     * with the request's pageNumber and pageSize.
     */
    @POST("/store/homepage/search")
    FontPageResponse search(@Body BaseRequest request);

    @POST("/store/homepage/label/getfontlist")
    FontPageResponse getFontList(@Body BaseRequest request);

    @POST("/store/homepage/getlabels")
    LabelListResponse getLabels(@Body BaseRequest request);

    @POST("/store/homepage/getrecommendgrouplist")
    RecommendGroupResponse getRecommendGroupList(@Body BaseRequest request);

    @POST("/store/homepage/getmorerecommendgroups")
    FontListResponse getMoreRecommendGroups(@Body BaseRequest request);

}
