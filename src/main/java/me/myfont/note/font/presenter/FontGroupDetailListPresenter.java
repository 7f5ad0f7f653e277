/*
 * Loads a font group's fonts page by page and hands them to the detail fragment as two-font rows.
 * The public requestGroupDetailListData only packs its arguments into a FontGroupDetailListClosure
 * and passes it to ThreadAspect, which runs doRequestGroupDetailList on its HTTP executor.
 * pageIndex persists between calls: a fresh load sets it to 0 and then to 1 on success, and each
 * successful load-more sends the current value and then advances it. A load-more made before any
 * fresh load has succeeded is dropped because pageIndex is still 0.
 */
package me.myfont.note.font.presenter;

import com.qsmaxmin.qsbase.common.aspect.ThreadAspect;
import com.qsmaxmin.qsbase.common.aspect.ThreadPoint;
import com.qsmaxmin.qsbase.common.aspect.ThreadType;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.common.api.HomepageApi;
import me.myfont.note.common.response.FontDetailResponse;
import me.myfont.note.common.response.FontListResponse;
import me.myfont.note.common.search.FontSearchRequest;
import me.myfont.note.common.mvp.BasePresenter;
import me.myfont.note.font.fragment.FontGroupDetailFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class FontGroupDetailListPresenter extends BasePresenter<FontGroupDetailFragment> {

    /**
     * This describes the execution of requestGroupDetailListData. It is built once in the static
     * initializer and reused for every call's join point.
     */
    private static JoinPoint.StaticPart joinPointStaticPart = null;
    /**
     * This is the next page number to request, and 0 means no page has loaded yet.
     */
    private int pageIndex;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("FontGroupDetailListPresenter.java", FontGroupDetailListPresenter.class);
        joinPointStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "requestGroupDetailListData", "me.myfont.note.font.presenter.FontGroupDetailListPresenter",
                        "java.lang.String:int:boolean", "groupId:fontCount:isLoadingMore", "", "void"), 30);
    }

    /**
     * The method runs on the thread the aspect picks, and both kinds of load put groupId and
     * fontCount into the search map. A failed response changes neither pageIndex nor the view.
     */
    static final void doRequestGroupDetailList(FontGroupDetailListPresenter presenter, String groupId, int fontCount, boolean isLoadingMore, JoinPoint joinPoint) {
        final HomepageApi api = presenter.createHttpRequest(HomepageApi.class);
        FontSearchRequest request = new FontSearchRequest();
        request.searchMap.groupId = groupId;
        request.searchMap.fontCount = fontCount;

        FontListResponse response;
        if (isLoadingMore) {//加载更多
            // Load-more is blocked until the first page has arrived.
            if (presenter.pageIndex < 1) return;
            request.pageNumber = presenter.pageIndex;
            response = api.getMoreRecommendGroups(request);
            if (presenter.isSuccess(response)) {
                ++presenter.pageIndex;
                presenter.getView().addData(presenter.toFontRows(response.responseData.fontBos));
                presenter.paging(response.responseData);
            }
        } else {
            // pageIndex is reset before the call, so a failed refresh leaves it at 0, and that
            // blocks load-more until a refresh succeeds.
            presenter.pageIndex = 0;
            request.pageNumber = presenter.pageIndex;
            response = api.getMoreRecommendGroups(request);
            if (presenter.isSuccess(response)) {
                presenter.pageIndex = 1;
                presenter.getView().setData(presenter.toFontRows(response.responseData.fontBos));
                presenter.paging(response.responseData);
            }
        }
    }

    /**
     * The method returns at once, and the request and view updates happen later through the
     * closure.
     */
    @ThreadPoint(ThreadType.HTTP) public void requestGroupDetailListData(String groupId, int fontCount, boolean isLoadingMore) {
        try {
            JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this,
                    new Object[]{groupId, Conversions.intObject(fontCount), Conversions.booleanObject(isLoadingMore)});
            ThreadAspect aspect = ThreadAspect.aspectOf();
            Object[] state = {this, groupId, Conversions.intObject(fontCount), Conversions.booleanObject(isLoadingMore), joinPoint};
            // the request body runs through the closure on the HTTP thread chosen by the aspect
            aspect.onCheckNetHttpExecutor(new FontGroupDetailListClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow lets checked throwables from the aspect pass out of a method that declares
            // none.
            throw rethrow(throwable);
        }
    }

    /**
     * Pairs fonts into rows of two in list order, and an odd count ends with a one-element array;
     * for example, 5 fonts give rows [0,1], [2,3] and [4]. Null or empty input gives an empty
     * list.
     */
    private List<FontDetailResponse.FontData[]> toFontRows(List<FontDetailResponse.FontData> fontDatas) {
        List<FontDetailResponse.FontData[]> result = new ArrayList<>();
        if(fontDatas == null || fontDatas.isEmpty()) return result;

        FontDetailResponse.FontData[] fontAry = null;
        int size = fontDatas.size();
        for(int i=0; i < size; i++) {
            FontDetailResponse.FontData data = fontDatas.get(i);
            if(i % 2 == 0) {
                // For example, at i=4 with size 5, i equals size-1, so num is 1 and the
                // single-element row is added at once because no odd index follows.
                int num = i == size -1 ? 1 : 2;
                fontAry = new FontDetailResponse.FontData[num];
                fontAry[0] = data;
                if(num == 1) result.add(fontAry);
            } else {
                fontAry[1] = data;
                // An odd index fills the second slot of the array created at the previous even
                // index, which completes the row.
                result.add(fontAry);
            }
        }
        return result;
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
