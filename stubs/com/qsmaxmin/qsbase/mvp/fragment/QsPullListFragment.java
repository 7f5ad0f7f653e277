// Stand-in for the QsBase library (not served by any registry): a QsListFragment whose list sits in
// a PtrFrameLayout (pull down: onRefresh) and asks for the next page at its end (onLoad) until
// QsPresenter.paging reports the last page.
package com.qsmaxmin.qsbase.mvp.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.widget.ptr.PtrFrameLayout;
import com.qsmaxmin.qsbase.common.widget.ptr.PtrUIHandler;
import com.qsmaxmin.qsbase.mvp.presenter.QsPresenter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class QsPullListFragment<P extends QsPresenter, D> extends QsListFragment<P, D> {

    public enum LoadingState {
        NORMAL, LOADING, NO_MORE_DATA
    }

    private PtrFrameLayout ptrFrameLayout;
    private View           footerView;
    private LoadingState   loadingState = LoadingState.NORMAL;

    /**
     * The pull header: a View that implements PtrUIHandler.
     */
    public abstract PtrUIHandler getPtrUIHandlerView();

    /**
     * Pulled down, or startRefreshing: load the first page.
     */
    public abstract void onRefresh();

    /**
     * The end of the list was reached: load the next page.
     */
    public abstract void onLoad();

    @Override protected View wrapListView(Context context, ListView listView) {
        ptrFrameLayout = new PtrFrameLayout(context);
        PtrUIHandler handler = getPtrUIHandlerView();
        if (handler instanceof View) ptrFrameLayout.setHeaderView((View) handler);
        if (handler != null) ptrFrameLayout.addPtrUIHandler(handler);
        ptrFrameLayout.setContentView(listView);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                onRefresh();
            }
        });
        return ptrFrameLayout;
    }

    @Override protected void onListViewCreated(final ListView listView) {
        FrameLayout footer = new FrameLayout(listView.getContext());
        ProgressBar progressBar = new ProgressBar(listView.getContext());
        footer.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        footerView = progressBar;
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - listView.getFooterViewsCount()
                        && loadingState == LoadingState.NORMAL) {
                    // Checked again after the messages already queued (a paging answer may follow the data).
                    listView.post(new Runnable() {
                        @Override public void run() {
                            checkLoadMore();
                        }
                    });
                }
            }
        });
    }

    private void checkLoadMore() {
        ListView listView = getListView();
        if (listView == null || loadingState != LoadingState.NORMAL || getAdapter() == null || getAdapter().getCount() == 0) return;
        if (ptrFrameLayout != null && ptrFrameLayout.isRefreshing()) return;
        if (listView.getLastVisiblePosition() < listView.getHeaderViewsCount() + getAdapter().getCount() - 1) return;
        setLoadingState(LoadingState.LOADING);
        onLoad();
    }

    public PtrFrameLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }

    public LoadingState getLoadingState() {
        return loadingState;
    }

    public void setLoadingState(LoadingState state) {
        loadingState = state;
        if (footerView != null) footerView.setVisibility(state == LoadingState.LOADING ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the pull header and calls onRefresh. May be called from any thread.
     */
    public void startRefreshing() {
        QsHelper.getInstance().getThreadHelper().runOnMain(new Runnable() {
            @Override public void run() {
                if (ptrFrameLayout != null) ptrFrameLayout.autoRefresh();
            }
        });
    }

    public void stopRefreshing() {
        QsHelper.getInstance().getThreadHelper().runOnMain(new Runnable() {
            @Override public void run() {
                if (ptrFrameLayout != null && ptrFrameLayout.isRefreshing()) ptrFrameLayout.refreshComplete();
            }
        });
    }

    @Override protected void onDataChanged(boolean appended) {
        if (appended) {
            if (loadingState == LoadingState.LOADING) setLoadingState(LoadingState.NORMAL);
        } else {
            setLoadingState(LoadingState.NORMAL);
            stopRefreshing();
        }
    }

    /**
     * Called after each request of the presenter, also a failed one.
     */
    public void onRequestFinished() {
        stopRefreshing();
        if (loadingState == LoadingState.LOADING) setLoadingState(LoadingState.NORMAL);
    }
}
