// Stand-in for the XRecyclerView library (not served by any registry): a RecyclerView with a
// pull-to-refresh header, extra header rows and a load-more footer. The app uses a modified fork;
// its additions: LoadingListener.onRetryLoadMore() (retry after a failed load), loadMoreFailed(),
// enterEmptyState() (no footer), exitEmptyState() (back to the normal state) and
// setRefreshIndicatorSize(int, int) (size of the refresh indicator in px).
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The refresh header here holds only an arrow and a small platform spinner, which swap as the
 * state changes. The library's header also shows a line of status text and the time of the last
 * refresh.
 */
public class XRecyclerView extends RecyclerView {

    /** The loading listener: onRetryLoadMore() = load again after a failure. */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();

        void onRetryLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;

    private final List<View> headerViews = new ArrayList<>();
    private final RefreshHeader refreshHeader;
    private final LoadingFooter footer;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingData;
    private boolean noMore;
    private boolean loadFailed;
    private boolean emptyState;
    private float dragRate = 3f;
    private double flingScale = 1d;
    private float lastY = -1;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + contentOffset(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + contentOffset(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + contentOffset(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + contentOffset(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + contentOffset(), toPosition + contentOffset());
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new RefreshHeader(context);
        footer = new LoadingFooter(context);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed page can be asked for again by tapping the footer.
                if (loadFailed && loadingListener != null && !loadingData) {
                    loadFailed = false;
                    loadingData = true;
                    footer.setState(LoadingFooter.LOADING);
                    loadingListener.onRetryLoadMore();
                }
            }
        });
        footer.setState(LoadingFooter.COMPLETE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int contentOffset() {
        return 1 + headerViews.size();
    }

    // ---- configuration -------------------------------------------------------------------

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled == enabled) {
            return;
        }
        loadingMoreEnabled = enabled;
        if (!enabled) {
            footer.setState(LoadingFooter.COMPLETE);
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setNoMore(boolean noMore) {
        loadingData = false;
        loadFailed = false;
        this.noMore = noMore;
        footer.setState(noMore ? LoadingFooter.NO_MORE : LoadingFooter.COMPLETE);
    }

    /** Kept for the callers; the stand-in draws one plain spinner style. */
    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    /** Kept for the callers; the stand-in draws one plain spinner style. */
    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        refreshHeader.arrow.setImageResource(resId);
    }

    /** Finger distance divided by this gives the header's growth. */
    public void setDragRate(float rate) {
        if (rate > 0) {
            dragRate = rate;
        }
    }

    /**
     * How far the open header sits above its full height while refreshing (negative = higher;
     * it never hides the indicator).
     */
    public void setRefreshHeaderTopHeight(int px) {
        refreshHeader.topHeight = px;
    }

    /** Scales the fling speed (0.5 = half as far). */
    public void setFlingScale(double scale) {
        flingScale = scale;
    }

    /** Size in px of the refresh indicator (arrow and spinner). */
    public void setRefreshIndicatorSize(int width, int height) {
        refreshHeader.setIndicatorSize(width, height);
    }

    /** Adds a header row below the refresh header. */
    public void addHeaderView(View header) {
        headerViews.add(header);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    // ---- state changes ---------------------------------------------------------------

    /** Refresh complete: closes the header and allows loading more again. */
    public void refreshComplete() {
        refreshHeader.refreshComplete();
        setNoMore(false);
    }

    /** Load-more complete. */
    public void loadMoreComplete() {
        loadingData = false;
        loadFailed = false;
        footer.setState(noMore ? LoadingFooter.NO_MORE : LoadingFooter.COMPLETE);
    }

    /** Load-more failed: the footer offers to load the page again (listener's onRetryLoadMore()). */
    public void loadMoreFailed() {
        loadingData = false;
        loadFailed = true;
        footer.setState(LoadingFooter.FAILED);
    }

    /** Empty state: the footer is hidden and nothing more is loaded until exitEmptyState(). */
    public void enterEmptyState() {
        emptyState = true;
        loadingData = false;
        footer.setVisibility(View.GONE);
    }

    /** Back to the normal list state after enterEmptyState(). */
    public void exitEmptyState() {
        emptyState = false;
        footer.setState(footer.state);
    }

    // ---- adapter -----------------------------------------------------------------------

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.inner.unregisterAdapterDataObserver(dataObserver);
        }
        if (adapter == null) {
            wrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (wrapAdapter != null && layout instanceof GridLayoutManager) {
            wrapAdapter.applySpans((GridLayoutManager) layout);
        }
    }

    // ---- gestures ----------------------------------------------------------------------

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingScale), (int) (velocityY * flingScale));
    }

    /** The refresh header is laid out at the top of the list (not scrolled away). */
    private boolean isOnTop() {
        if (refreshHeader.getParent() == null) {
            return false;
        }
        LayoutManager layoutManager = getLayoutManager();
        return layoutManager == null || layoutManager.getDecoratedTop(refreshHeader) >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && isOnTop()) {
                    refreshHeader.onMove(deltaY / dragRate);
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.state < RefreshHeader.REFRESHING) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnabled && isOnTop()) {
                    if (refreshHeader.releaseAction() && loadingListener != null) {
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingData || !loadingMoreEnabled
                || noMore || emptyState || loadFailed || wrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = -1;
            for (int p : last) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            return;
        }
        // The last row is the footer (of no height while idle), so the last item of the list
        // coming into view is enough.
        int total = wrapAdapter.getItemCount();
        if (layoutManager.getChildCount() > 0 && lastVisible >= total - 2
                && total > layoutManager.getChildCount() && refreshHeader.state < RefreshHeader.REFRESHING) {
            loadingData = true;
            footer.setState(LoadingFooter.LOADING);
            loadingListener.onLoadMore();
        }
    }

    // ---- the wrapping adapter ----------------------------------------------------------

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
        }

        boolean isRefreshHeader(int position) {
            return position == 0;
        }

        boolean isHeader(int position) {
            return position >= 1 && position < contentOffset();
        }

        boolean isFooter(int position) {
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        boolean isReserved(int position) {
            return isRefreshHeader(position) || isHeader(position) || isFooter(position);
        }

        boolean isReservedType(int viewType) {
            return viewType == TYPE_REFRESH_HEADER || viewType == TYPE_FOOTER
                    || (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size());
        }

        @Override
        public int getItemCount() {
            return contentOffset() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isRefreshHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isHeader(position)) {
                return TYPE_HEADER_BASE + position - 1;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            int type = inner.getItemViewType(position - contentOffset());
            if (isReservedType(type)) {
                throw new IllegalStateException("XRecyclerView reserves view types 10000-" + (TYPE_HEADER_BASE + headerViews.size()));
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            if (isReserved(position)) {
                return -1 - position;
            }
            return inner.getItemId(position - contentOffset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                detach(refreshHeader);
                return new ViewHolder(refreshHeader) { };
            }
            if (viewType == TYPE_FOOTER) {
                detach(footer);
                return new ViewHolder(footer) { };
            }
            if (isReservedType(viewType)) {
                View header = headerViews.get(viewType - TYPE_HEADER_BASE);
                detach(header);
                return new ViewHolder(header) { };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        private void detach(View view) {
            if (view.getParent() instanceof ViewGroup && view.getParent() != XRecyclerView.this) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isReserved(position)) {
                inner.onBindViewHolder(holder, position - contentOffset());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isReserved(position)) {
                inner.onBindViewHolder(holder, position - contentOffset(), payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                applySpans((GridLayoutManager) recyclerView.getLayoutManager());
            }
            inner.onAttachedToRecyclerView(recyclerView);
        }

        void applySpans(final GridLayoutManager grid) {
            final GridLayoutManager.SpanSizeLookup previous = grid.getSpanSizeLookup();
            if (previous instanceof FullSpanLookup) {
                return;
            }
            grid.setSpanSizeLookup(new FullSpanLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isReserved(position)) {
                        return grid.getSpanCount();
                    }
                    return previous == null ? 1 : previous.getSpanSize(position - contentOffset());
                }
            });
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (isReservedType(holder.getItemViewType())) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                return;
            }
            inner.onViewAttachedToWindow(holder);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isReservedType(holder.getItemViewType())) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (!isReservedType(holder.getItemViewType())) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean onFailedToRecycleView(ViewHolder holder) {
            if (!isReservedType(holder.getItemViewType())) {
                return inner.onFailedToRecycleView(holder);
            }
            return false;
        }
    }

    private abstract static class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {
    }

    // ---- the refresh header ------------------------------------------------------------

    private class RefreshHeader extends LinearLayout {
        static final int NORMAL = 0;
        static final int RELEASE_TO_REFRESH = 1;
        static final int REFRESHING = 2;
        static final int DONE = 3;

        final FrameLayout content;
        final ImageView arrow;
        final ProgressBar progress;
        int state = NORMAL;
        int topHeight;
        int indicatorWidth;
        int indicatorHeight;
        private ValueAnimator animator;

        RefreshHeader(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            content = new FrameLayout(context);
            int pad = dp(10);
            content.setPadding(0, pad, 0, pad);
            arrow = new ImageView(context);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setIndeterminate(true);
            progress.setVisibility(View.GONE);
            indicatorWidth = dp(20);
            indicatorHeight = dp(20);
            content.addView(arrow, new FrameLayout.LayoutParams(indicatorWidth, indicatorHeight, Gravity.CENTER));
            content.addView(progress, new FrameLayout.LayoutParams(indicatorWidth, indicatorHeight, Gravity.CENTER));
            addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void setIndicatorSize(int width, int height) {
            indicatorWidth = width;
            indicatorHeight = height;
            arrow.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
            progress.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        }

        /** Height that must be passed to start a refresh. */
        int fullHeight() {
            return indicatorHeight + content.getPaddingTop() + content.getPaddingBottom();
        }

        /** Height the header keeps open while refreshing. */
        int restingHeight() {
            return Math.max(indicatorHeight, fullHeight() + topHeight);
        }

        int getVisibleHeight() {
            ViewGroup.LayoutParams lp = getLayoutParams();
            return lp == null ? 0 : Math.max(0, lp.height);
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        void setState(int newState) {
            if (state == newState) {
                return;
            }
            switch (newState) {
                case REFRESHING:
                    arrow.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    break;
                case DONE:
                    arrow.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    break;
                case RELEASE_TO_REFRESH:
                    arrow.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    arrow.animate().rotation(180f).setDuration(180).start();
                    break;
                default:
                    arrow.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    arrow.animate().rotation(0f).setDuration(180).start();
                    break;
            }
            state = newState;
        }

        void onMove(float delta) {
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight((int) delta + getVisibleHeight());
                if (state <= RELEASE_TO_REFRESH) {
                    setState(getVisibleHeight() > fullHeight() ? RELEASE_TO_REFRESH : NORMAL);
                }
            }
        }

        /** Finger lifted: returns true when a refresh starts. */
        boolean releaseAction() {
            boolean starts = false;
            int height = getVisibleHeight();
            if (height > fullHeight() && state < REFRESHING) {
                setState(REFRESHING);
                starts = true;
            }
            smoothScrollTo(state == REFRESHING ? restingHeight() : 0);
            return starts;
        }

        void refreshComplete() {
            if (state == NORMAL && getVisibleHeight() == 0) {
                return;
            }
            setState(DONE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (state == DONE) {
                                setState(NORMAL);
                            }
                        }
                    }, 300);
                }
            }, 200);
        }

        void smoothScrollTo(int destHeight) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    // ---- the load-more footer ----------------------------------------------------------

    private class LoadingFooter extends LinearLayout {
        static final int LOADING = 0;
        static final int COMPLETE = 1;
        static final int NO_MORE = 2;
        static final int FAILED = 3;

        final ProgressBar progress;
        final TextView text;
        int state = COMPLETE;

        LoadingFooter(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int pad = dp(10);
            setPadding(0, pad, 0, pad);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setIndeterminate(true);
            addView(progress, new LinearLayout.LayoutParams(dp(20), dp(20)));
            text = new TextView(context);
            text.setTextColor(Color.GRAY);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = dp(8);
            addView(text, textParams);
        }

        void setState(int newState) {
            state = newState;
            switch (newState) {
                case LOADING:
                    progress.setVisibility(View.VISIBLE);
                    text.setText("正在加载...");
                    setVisibility(View.VISIBLE);
                    break;
                case NO_MORE:
                    progress.setVisibility(View.GONE);
                    text.setText("没有更多了");
                    setVisibility(View.VISIBLE);
                    break;
                case FAILED:
                    progress.setVisibility(View.GONE);
                    text.setText("加载失败，点击重试");
                    setVisibility(View.VISIBLE);
                    break;
                default:
                    setVisibility(View.GONE);
                    break;
            }
            if (emptyState) {
                setVisibility(View.GONE);
            }
        }
    }
}
