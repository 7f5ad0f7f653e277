/*
 * Loads paged font search results for SearcherListFragment and reshapes them into two-font rows.
 * requestSearcherData packs its arguments into a SearcherDataClosure for ThreadAspect's HTTP
 * executor, which runs requestSearcherDataInternal. That method uses the tag listing when a tag id
 * is given and the keyword search otherwise, then replaces or appends the list. pageNumber is
 * shared between calls: a refresh resets it and later load-more calls build on it.
 */
package me.myfont.note.searcher.presenter;

import android.text.TextUtils;

import com.qsmaxmin.qsbase.common.aspect.ThreadAspect;
import com.qsmaxmin.qsbase.common.aspect.ThreadPoint;
import com.qsmaxmin.qsbase.common.aspect.ThreadType;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.common.api.HomepageApi;
import me.myfont.note.common.response.FontDetailResponse;
import me.myfont.note.common.response.FontPageResponse;
import me.myfont.note.common.search.LabelSearchRequest;
import me.myfont.note.common.mvp.BasePresenter;
import me.myfont.note.searcher.fragment.SearcherListFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class SearcherListPresenter extends BasePresenter<SearcherListFragment> {
    private static JoinPoint.StaticPart requestSearcherDataStaticPart = null;
    /**
     * Next page to request: 0 until a refresh succeeds, then the count of pages loaded.
     */
    private int pageNumber;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("SearcherListPresenter.java", SearcherListPresenter.class);
        requestSearcherDataStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "requestSearcherData", "me.myfont.note.searcher.presenter.SearcherListPresenter",
                        "java.lang.String:java.lang.String:boolean", "keyWord:tagId:isLoadingMore", "", "void"), 33);
    }

    /**
     * Example: a refresh resets pageNumber to 0 and requests page 0; on success pageNumber becomes
     * 1 and setData replaces the list. A following load-more requests page 1, appends with addData
     * and moves pageNumber to 2. Each page asks for 20 fonts, at most 10 rows.
     */
    static final void requestSearcherDataInternal(SearcherListPresenter presenter, String keyWord, String tagId, boolean isLoadingMore, JoinPoint joinPoint) {
        HomepageApi api = presenter.createHttpRequest(HomepageApi.class);
        LabelSearchRequest request = new LabelSearchRequest();
        request.pageSize = 20;
        request.searchMap.searchStr = keyWord;
        request.searchMap.labelId = tagId;
        if (isLoadingMore) {
            // A load-more before any successful refresh has no page to continue from, so no
            // request is sent.
            if (presenter.pageNumber < 1) return;
            request.pageNumber = presenter.pageNumber;
            FontPageResponse response;
            if (TextUtils.isEmpty(tagId)) {
                response = api.search(request);
            } else {
                response = api.getFontList(request);
            }
            if (presenter.isSuccess(response) && response.responseData != null) {
                // pageNumber advances only on success, so a failed load-more asks for the same
                // page next time.
                presenter.pageNumber++;
                presenter.getView().addData(presenter.toRows(response.responseData.list));
                presenter.paging(response.responseData);
            }

        } else {
            // Reset before the request, so a failed refresh leaves 0 and blocks load-more until a
            // refresh succeeds.
            presenter.pageNumber = 0;
            request.pageNumber = presenter.pageNumber;
            FontPageResponse response;
            if (TextUtils.isEmpty(tagId)) {
                response = api.search(request);
            } else {
                response = api.getFontList(request);
            }
            if (presenter.isSuccess(response) && response.responseData != null) {
                presenter.pageNumber = 1;
                presenter.getView().setData(presenter.toRows(response.responseData.list));
                presenter.paging(response.responseData);
            }
        }
    }

    // Hands the body in requestSearcherDataInternal to ThreadAspect, which runs it on the HTTP thread.
    @ThreadPoint(ThreadType.HTTP) public void requestSearcherData(String keyWord, String tagId, boolean isLoadingMore) {
        try {
            JoinPoint joinPoint = Factory.makeJP(requestSearcherDataStaticPart, this, this,
                    new Object[]{keyWord, tagId, Conversions.booleanObject(isLoadingMore)});
            ThreadAspect aspect = ThreadAspect.aspectOf();
            Object[] state = {this, keyWord, tagId, Conversions.booleanObject(isLoadingMore), joinPoint};
            aspect.onCheckNetHttpExecutor(new SearcherDataClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Pairs consecutive fonts into rows: fonts A to E give [A,B], [C,D], [E], with a length-1 last
     * row when the count is odd. Null or empty input yields an empty list.
     */
    private List<FontDetailResponse.FontData[]> toRows(List<FontDetailResponse.FontData> list) {
        List<FontDetailResponse.FontData[]> data = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            FontDetailResponse.FontData[] items = new FontDetailResponse.FontData[2];
            int len = list.size();
            for (int i = 0; i < len; i++) {
                FontDetailResponse.FontData item = list.get(i);
                if (i % 2 == 0) {
                    // An even index starts a row, sized 1 only for the last element, which is
                    // added at once because no odd index will follow to add it.
                    items = new FontDetailResponse.FontData[i == len - 1 ? 1 : 2];
                    items[0] = item;
                    if (i == len - 1) data.add(items);
                } else {
                    items[1] = item;
                    data.add(items);
                }
            }
        }
        return data;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
