/*
 * Fetches the recommended font groups in one request and gives them to the group list fragment.
 * requestGroupListData wraps the presenter and a join point in a FontGroupListClosure and passes
 * it to ThreadAspect, which runs doRequestGroupList on its HTTP executor, so the caller returns
 * before the data arrives. There is no paging state, and each successful call replaces the list.
 */
package me.myfont.note.font.presenter;

import com.qsmaxmin.qsbase.common.aspect.ThreadAspect;
import com.qsmaxmin.qsbase.common.aspect.ThreadPoint;
import com.qsmaxmin.qsbase.common.aspect.ThreadType;

import me.myfont.note.common.api.HomepageApi;
import me.myfont.note.common.model.BaseRequest;
import me.myfont.note.common.response.RecommendGroupResponse;
import me.myfont.note.common.mvp.BasePresenter;
import me.myfont.note.font.fragment.FontGroupListFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FontGroupListPresenter extends BasePresenter<FontGroupListFragment> {

    /**
     * This describes the execution of requestGroupListData and is built once when the class loads.
     */
    private static JoinPoint.StaticPart joinPointStaticPart = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("FontGroupListPresenter.java", FontGroupListPresenter.class);
        joinPointStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "requestGroupListData", "me.myfont.note.font.presenter.FontGroupListPresenter", "", "", "",
                        "void"), 25);
    }

    /**
     * The method sends a fresh BaseRequest, and a failed response leaves the fragment's data
     * untouched.
     */
    static final void doRequestGroupList(FontGroupListPresenter presenter, JoinPoint joinPoint) {
        HomepageApi api = presenter.createHttpRequest(HomepageApi.class);
        BaseRequest baseRequest = new BaseRequest();
        RecommendGroupResponse response = api.getRecommendGroupList(baseRequest);
        if (presenter.isSuccess(response)) {
            presenter.getView().setData(response.responseData);
        }
    }

    @ThreadPoint(ThreadType.HTTP) public void requestGroupListData() {
        try {
            JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this);
            ThreadAspect aspect = ThreadAspect.aspectOf();
            Object[] state = {this, joinPoint};
            // the request body runs through the closure on the HTTP thread chosen by the aspect
            aspect.onCheckNetHttpExecutor(new FontGroupListClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables pass out unchanged, even though the method declares none.
            throw rethrow(throwable);
        }
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
