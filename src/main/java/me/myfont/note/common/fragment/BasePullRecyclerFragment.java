/*
 * Recycler-view counterpart of BasePullListFragment. It lazily creates one XiuXiuRefreshHeader on
 * the first call and hands that same instance back on every later request.
 */
package me.myfont.note.common.fragment;

import com.qsmaxmin.qsbase.common.widget.ptr.PtrUIHandler;
import com.qsmaxmin.qsbase.mvp.fragment.QsPullRecyclerFragment;
import com.qsmaxmin.qsbase.mvp.presenter.QsPresenter;

import me.myfont.note.common.widget.refreshHeader.XiuXiuRefreshHeader;

public abstract class BasePullRecyclerFragment<T extends QsPresenter, D> extends QsPullRecyclerFragment<T, D> {
    protected XiuXiuRefreshHeader header;

    @Override
    public PtrUIHandler getPtrUIHandlerView() {
        if (header == null) header = new XiuXiuRefreshHeader(getContext());
        return header;
    }
}
