/*
 * Fetches recommended search labels for SearchRecommendFragment. requestSearchTag builds an
 * AspectJ join point and closure and hands them to ThreadAspect's network-checked HTTP executor,
 * which runs requestSearchTagInternal off the main thread. On success the labels go to the
 * fragment's updateUI, which moves back to the main thread.
 */
package me.myfont.note.searcher.presenter;

import com.qsmaxmin.qsbase.common.aspect.ThreadAspect;
import com.qsmaxmin.qsbase.common.aspect.ThreadPoint;
import com.qsmaxmin.qsbase.common.aspect.ThreadType;

import me.myfont.note.common.api.HomepageApi;
import me.myfont.note.common.model.BaseRequest;
import me.myfont.note.common.response.LabelListResponse;
import me.myfont.note.common.mvp.BasePresenter;
import me.myfont.note.searcher.fragment.SearchRecommendFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SearchRecommendPresenter extends BasePresenter<SearchRecommendFragment> {
    /**
     * Built once by preClinit at class load and shared by every requestSearchTag call.
     */
    private static JoinPoint.StaticPart requestSearchTagStaticPart = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("SearchRecommendPresenter.java", SearchRecommendPresenter.class);
        requestSearchTagStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "requestSearchTag", "me.myfont.note.searcher.presenter.SearchRecommendPresenter", "", "", "",
                        "void"), 22);
    }

    /**
     * Sends a plain BaseRequest to the labels endpoint; a failed response is dropped, so the
     * fragment keeps its current view.
     */
    static final void requestSearchTagInternal(SearchRecommendPresenter presenter, JoinPoint joinPoint) {
        LabelListResponse res = presenter.createHttpRequest(HomepageApi.class).getLabels(new BaseRequest());
        if (presenter.isSuccess(res)) {
            presenter.getView().updateUI(res.responseData);
        }
    }

    // Hands the body in requestSearchTagInternal to ThreadAspect, which runs it on the HTTP thread.
    @ThreadPoint(ThreadType.HTTP) public void requestSearchTag() {
        try {
            JoinPoint joinPoint = Factory.makeJP(requestSearchTagStaticPart, this, this);
            ThreadAspect aspect = ThreadAspect.aspectOf();
            // Order must match SearchTagClosure, which reads the presenter from slot 0 and the
            // join point from slot 1.
            Object[] state = {this, joinPoint};
            aspect.onCheckNetHttpExecutor(new SearchTagClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
