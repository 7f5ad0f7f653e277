/*
 * Base fragment that both receives scroll callbacks itself and holds a second listener that
 * subclasses can forward them to.
 */
package me.myfont.note.view;

import android.support.v4.app.Fragment;

/**
 * 可设置滚动监听的Fragment基类.
 */
public abstract class ScrollFragment extends Fragment implements AbsListScrollListener {

    protected AbsListScrollListener scrollListener;

    public void setScrollListener(AbsListScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
