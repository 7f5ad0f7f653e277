/*
 * A horizontal pull-to-refresh container whose scrolling content is a CoverFlowView built in
 * createRefreshableView. Adapter and item decoration calls are passed on to a CoverFlowView. The
 * overrides a() and b() return whether the last or the first adapter item is visible. Two private
 * checks work these out from a LinearLayoutManager's visible positions.
 */
package me.myfont.note.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class HorizontalPullRefreshCoverFlowView extends PullToRefreshBase {

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        CoverFlowView coverFlow = createCoverFlowView(context, attrs);
        return coverFlow;
    }

    public HorizontalPullRefreshCoverFlowView(Context context, Mode mode) {
        super(context, mode);
    }

    public HorizontalPullRefreshCoverFlowView(Context context) {
        super(context);
    }

    public HorizontalPullRefreshCoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalPullRefreshCoverFlowView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        // Makes the pull-to-refresh base treat pulls as horizontal.
        return Orientation.HORIZONTAL;
    }

    /**
     * Protected so a subclass can supply its own CoverFlowView to createRefreshableView.
     */
    protected CoverFlowView createCoverFlowView(Context context,
                                                AttributeSet attrs) {
        CoverFlowView coverFlowView = new CoverFlowView(context, attrs);
        return coverFlowView;
    }

    public void addItemDecoration2(RecyclerView.ItemDecoration itemDecoration) {
        ((CoverFlowView) n).addItemDecoration(itemDecoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        ((CoverFlowView) n).setAdapter(adapter);
    }

    @Override
    protected boolean a() {
        return isLastItemVisible();
    }

    @Override
    protected boolean b() {
        return isFirstItemVisible();
    }

    private boolean isLastItemVisible() {
        final RecyclerView.Adapter adapter = ((CoverFlowView) n).getAdapter();

        // A missing or empty adapter counts as the last item being visible.
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else {
            final int lastItemPosition = adapter.getItemCount() - 1;
            final int lastVisiblePosition = getLastVisiblePosition();

            // findLastVisibleItemPosition includes partly shown items, so the last item counts as
            // visible as soon as any of it is on screen.
            if (lastVisiblePosition == lastItemPosition) {
                return true;
            }

            return false;
        }
    }


    public int getFirstVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = ((CoverFlowView) n).getLayoutManager();
        // Other layout managers report 0, which makes the first item count as visible; the last
        // item then counts as visible only when there is exactly one item.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return 0;
    }

    private int getLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = ((CoverFlowView) n).getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return 0;
    }

    private boolean isFirstItemVisible() {
        final RecyclerView.Adapter adapter = ((CoverFlowView) n).getAdapter();

        // Same empty-adapter rule as the last-item check.
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else {
            if (getFirstVisiblePosition() == 0) {
                return true;
            }

            return false;
        }
    }

}
