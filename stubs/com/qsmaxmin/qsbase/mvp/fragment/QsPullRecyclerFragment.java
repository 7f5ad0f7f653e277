// Stand-in for the QsBase library (not served by any registry): a fragment whose RecyclerView sits
// in a PtrFrameLayout with the header of getPtrUIHandlerView(); pulling calls onRefresh.
package com.qsmaxmin.qsbase.mvp.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qsmaxmin.qsbase.common.widget.ptr.PtrFrameLayout;
import com.qsmaxmin.qsbase.common.widget.ptr.PtrUIHandler;
import com.qsmaxmin.qsbase.mvp.presenter.QsPresenter;

import in.srain.cube.views.ptr.PtrDefaultHandler;

public abstract class QsPullRecyclerFragment<P extends QsPresenter, D> extends QsFragment<P> {
    private PtrFrameLayout ptrFrameLayout;
    private RecyclerView   recyclerView;

    public abstract PtrUIHandler getPtrUIHandlerView();

    public void onRefresh() {
    }

    @Override protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        ptrFrameLayout = new PtrFrameLayout(inflater.getContext());
        PtrUIHandler handler = getPtrUIHandlerView();
        if (handler instanceof View) ptrFrameLayout.setHeaderView((View) handler);
        if (handler != null) ptrFrameLayout.addPtrUIHandler(handler);
        ptrFrameLayout.setContentView(recyclerView);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                onRefresh();
            }
        });
        return ptrFrameLayout;
    }

    public PtrFrameLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
