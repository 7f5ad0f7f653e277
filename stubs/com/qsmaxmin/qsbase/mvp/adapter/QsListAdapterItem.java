// Stand-in for the QsBase library (not served by any registry): one row of a QsListFragment list:
// its layout, its @Bind views and @OnClick clicks, and the binding of a data item.
package com.qsmaxmin.qsbase.mvp.adapter;

import android.view.View;

import com.qsmaxmin.qsbase.common.viewbind.ViewBindHelper;

public abstract class QsListAdapterItem<T> {

    public abstract int getItemLayout();

    public abstract void bindData(T data, int position, int totalCount);

    /**
     * Called once with the inflated row view: binds the @Bind fields and @OnClick methods.
     */
    public void init(View itemView) {
        ViewBindHelper.bind(this, itemView);
    }

    /**
     * Target of the @OnClick annotations of subclasses.
     */
    public void onViewClick(View v) {
    }
}
