/*
 * Shows a pull-to-refresh header made of one centered image whose background follows the
 * PtrFrameLayout callbacks: a pull image, a release image once the pull reaches the refresh point,
 * and an animated loading drawable while refreshing. Position updates also slide the image so that
 * it rises toward its resting spot as the pull grows. The refreshing flag stops position updates
 * from replacing the loading animation, and reachedPoint keeps the background from being set again
 * on every move.
 */
package me.myfont.note.common.widget.refreshHeader;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qsmaxmin.qsbase.common.widget.ptr.PtrFrameLayout;
import com.qsmaxmin.qsbase.common.widget.ptr.PtrUIHandler;
import com.qsmaxmin.qsbase.common.widget.ptr.indicator.PtrIndicator;

import me.myfont.note.R;
import me.myfont.note.util.DeviceInfo;

public class XiuXiuRefreshHeader extends RelativeLayout implements PtrUIHandler {

    private ImageView headerImage;
    private static final int headerHeight = DeviceInfo.dpToPx(50);//下拉刷新时头部高度
    private AnimationDrawable loadingDrawable;
    private boolean refreshing;
    private Drawable normalDrawable;
    private Drawable releaseDrawable;

    /**
     * Records whether the pull or the release background is showing, so the background is swapped
     * only when the refresh point is crossed.
     */
    boolean reachedPoint;

    public XiuXiuRefreshHeader(Context context) {
        this(context, null);
    }

    public XiuXiuRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XiuXiuRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // The drawables load before the view is built because getHeaderView sets the normal one as
        // the background; the loading resource must be an animation list for the cast to succeed.
        normalDrawable = getResources().getDrawable(R.mipmap.meet_listview_header_pre_bg);
        releaseDrawable = getResources().getDrawable(R.mipmap.meet_listview_header_release_bg);
        loadingDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_refresh_xrecyclerview);
        addView(getHeaderView());
    }

    private View getHeaderView() {
        if (headerImage == null) {
            headerImage = new ImageView(getContext());
            headerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            headerImage.setBackground(normalDrawable);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);// 设置 头部内布局信息
            // -1 is RelativeLayout's TRUE value, which switches the centering rule on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            headerImage.setLayoutParams(params);
        }
        RelativeLayout layout = new RelativeLayout(getContext());
        // The inner layout fixes the header at 50 dp tall, which gives the image room to slide.
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        layout.addView(headerImage);
        return layout;
    }

    @Override public void onUIRefreshPrepare(PtrFrameLayout frame) {
        refreshing = false;
        // Stops any animation left over from an earlier refresh before the new pull starts.
        if (loadingDrawable != null && loadingDrawable.isRunning()) loadingDrawable.stop();
        if (headerImage != null) headerImage.setBackground(normalDrawable);
    }

    @Override public void onUIRefreshBegin(PtrFrameLayout frame) {
        refreshing = true;
        if (headerImage != null && loadingDrawable != null) {
            headerImage.setBackground(loadingDrawable);
            // The animation keeps running through completion until onUIRefreshPrepare or onUIReset
            // stops it.
            loadingDrawable.start();
        }
    }

    @Override public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override public void onUIReset(PtrFrameLayout frame) {
        refreshing = false;
        if (loadingDrawable != null) loadingDrawable.stop();
        if (headerImage != null) headerImage.setBackground(normalDrawable);
    }

    @Override public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // offset is capped at the refresh ratio: at offset 0.5 the image sits a quarter of
        // headerHeight lower, and at offset 1 it is centered. Reaching the cap is what counts as
        // the release point.
        float offset = Math.min(indicator.getRatioOfHeaderToHeightRefresh(), indicator.getCurrentPercent());
        if (isReady()) {
            ViewCompat.setTranslationY(headerImage, (1 - offset) * headerHeight / 2);
            if (!refreshing) setBackgroundWhenPoint(offset == indicator.getRatioOfHeaderToHeightRefresh());
        }
    }

    private void setBackgroundWhenPoint(boolean reachPoint) {
        if (reachPoint) {
            if (!reachedPoint) {
                reachedPoint = true;
                headerImage.setBackground(releaseDrawable);
            }
        } else {
            if (reachedPoint) {
                reachedPoint = false;
                headerImage.setBackground(normalDrawable);
            }
        }
    }

    private boolean isReady() {
        return (loadingDrawable != null && headerImage != null);
    }
}
