// Stand-in for the QsBase library (not served by any registry): the pull-to-refresh layout, handed
// on to the served ultra-ptr PtrFrameLayout; it takes QsBase PtrUIHandlers and a content view set
// in code.
package com.qsmaxmin.qsbase.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qsmaxmin.qsbase.common.widget.ptr.indicator.PtrIndicator;

public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {
    private final PtrIndicator indicator = new PtrIndicator();

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPtrIndicator(indicator);
    }

    /**
     * The view that is pulled down (for layouts built in code, where onFinishInflate does not pick
     * it).
     */
    public void setContentView(View content) {
        if (mContent != null) removeView(mContent);
        mContent = content;
        addView(content);
        View header = getHeaderView();
        if (header != null) header.bringToFront();
    }

    public void addPtrUIHandler(final PtrUIHandler handler) {
        super.addPtrUIHandler(new in.srain.cube.views.ptr.PtrUIHandler() {
            @Override public void onUIReset(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onUIReset(PtrFrameLayout.this);
            }

            @Override public void onUIRefreshPrepare(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onUIRefreshPrepare(PtrFrameLayout.this);
            }

            @Override public void onUIRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onUIRefreshBegin(PtrFrameLayout.this);
            }

            @Override public void onUIRefreshComplete(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onUIRefreshComplete(PtrFrameLayout.this);
            }

            @Override public void onUIPositionChange(in.srain.cube.views.ptr.PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                                     in.srain.cube.views.ptr.indicator.PtrIndicator ptrIndicator) {
                handler.onUIPositionChange(PtrFrameLayout.this, isUnderTouch, status, indicator);
            }
        });
    }
}
