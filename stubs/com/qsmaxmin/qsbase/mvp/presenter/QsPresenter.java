// Stand-in for the QsBase library (not served by any registry): the presenter base: its view, the
// HTTP interfaces, the check of answers and the paging state of pull lists.
package com.qsmaxmin.qsbase.mvp.presenter;

import com.qsmaxmin.qsbase.common.http.HttpAdapter;
import com.qsmaxmin.qsbase.common.model.QsModel;
import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.mvp.QsIView;
import com.qsmaxmin.qsbase.mvp.fragment.QsPullListFragment;

public class QsPresenter<V extends QsIView> {
    private V view;

    public void initPresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    /**
     * A proxy of an interface whose @POST methods do blocking HTTP calls: call it off the main
     * thread (from @ThreadPoint(HTTP) bodies).
     */
    public <T> T createHttpRequest(Class<T> clazz) {
        return HttpAdapter.create(clazz);
    }

    public boolean isSuccess(QsModel model) {
        return model != null && model.isResponseOk();
    }

    /**
     * Tells a pull list whether more pages follow (a null model counts as the last page). May be
     * called from any thread.
     */
    public void paging(final QsModel model) {
        QsHelper.getInstance().getThreadHelper().runOnMain(new Runnable() {
            @Override public void run() {
                if (view instanceof QsPullListFragment) {
                    ((QsPullListFragment) view).setLoadingState(model == null || model.isLastPage()
                            ? QsPullListFragment.LoadingState.NO_MORE_DATA : QsPullListFragment.LoadingState.NORMAL);
                }
            }
        });
    }

    /**
     * Called by ThreadAspect after each HTTP body of this presenter, also when it failed: a pull
     * list stops its refresh and load-more indicators.
     */
    public void onHttpRequestFinished() {
        QsHelper.getInstance().getThreadHelper().runOnMain(new Runnable() {
            @Override public void run() {
                if (view instanceof QsPullListFragment) {
                    ((QsPullListFragment) view).onRequestFinished();
                }
            }
        });
    }
}
