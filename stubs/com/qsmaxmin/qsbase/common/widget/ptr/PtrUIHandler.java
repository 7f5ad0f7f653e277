// Stand-in for the QsBase library (not served by any registry): the callbacks of a pull-to-refresh
// header (PtrFrameLayout hands them on from the served ultra-ptr).
package com.qsmaxmin.qsbase.common.widget.ptr;

import com.qsmaxmin.qsbase.common.widget.ptr.indicator.PtrIndicator;

public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
