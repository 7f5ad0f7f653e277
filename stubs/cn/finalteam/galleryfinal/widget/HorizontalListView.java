// Stand-in for the GalleryFinal library (not served by any registry): a horizontally scrolling list
// that shows the rows of a ListAdapter side by side and rebuilds them at the next layout after the
// adapter or its data changes (like an AdapterView, rows are only asked for when laid out).
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout container;
    private ListAdapter adapter;
    private boolean dirty;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            markDirty();
        }

        @Override
        public void onInvalidated() {
            markDirty();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        container.removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        markDirty();
    }

    private void markDirty() {
        dirty = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (dirty) {
            dirty = false;
            rebuild();
            int height = Math.max(0, b - t - getPaddingTop() - getPaddingBottom());
            container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        super.onLayout(changed, l, t, r, b);
    }

    private void rebuild() {
        // Current children are handed back to the adapter as convert views, so holders are reused.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < container.getChildCount(); i++) {
            old.add(container.getChildAt(i));
        }
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convert = i < old.size() ? old.get(i) : null;
            View child = adapter.getView(i, convert, container);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            LinearLayout.LayoutParams params = lp == null
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(lp);
            container.addView(child, params);
        }
    }
}
