// Stand-in for the XRecyclerView library (not served by any registry): the public ViewHolder base
// of the list rows; the list's own header and footer rows use it too.
package com.jcodecraeer.xrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class f extends RecyclerView.ViewHolder {

    public f(View itemView) {
        super(itemView);
    }
}
