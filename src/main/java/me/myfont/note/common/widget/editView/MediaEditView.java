/*
 * Stacks child views vertically, wrapping each one in an EditItem that is kept in items. The order
 * of items and each item's index match the stacking order. onMeasure gives every item its top from
 * that order and onLayout places it at full width. Item clicks call back here to delete an item,
 * swap it with a neighbour, or make it the single item in edit mode. Because updateControls
 * chooses handles by position, insertions, removals and swaps must renumber indexes together with
 * the list.
 */
package me.myfont.note.common.widget.editView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qsmaxmin.qsbase.common.log.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaEditView extends RelativeLayout {
    private static final String TAG = "MediaEditView";
    /**
     * Each item's index field is kept equal to its position in this list.
     */
    private final ArrayList<EditItem> items = new ArrayList<>();
    ItemComparator itemComparator = new ItemComparator();

    public MediaEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wrapChildViews();
    }

    public MediaEditView(Context context) {
        this(context, null, 0);
    }

    public MediaEditView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void wrapChildViews() {
        if (getChildCount() > 0) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                EditItem item = createItem(getChildAt(i));
                if (i == childCount - 1) {
                    setEnableEdit(item);
                }
            }
            removeAllViews();
            for (EditItem item : items) {
                addView(item);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int top = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        L.i(TAG, "onMeasure.....   child size:" + items.size());

        // Each item is measured with spec 0 (UNSPECIFIED) and placed at the running top, which
        // then grows by its content's height. With paddingTop 10 and content heights 100 and 50,
        // the tops are 10 and 110, and top ends at 160.
        int childCount = items.size();
        for (int i = 0; i < childCount; i++) {
            EditItem item = items.get(i);
            item.measure(0, 0);
            item.width = item.getMeasuredWidth();
            item.height = item.getMeasuredHeight();
            int measuredHeight = item.contentView.getMeasuredHeight();
            item.left = paddingLeft;
            item.top = top;
            L.i(TAG, "child index:" + i + "  " + item.toString());

            top += measuredHeight;
        }

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        L.i(TAG, "onMeasure complete mode:" + mode + "  " + top);
        // An exact parent height is kept; otherwise the height is the stacked total plus bottom
        // padding, 170 in the example with a bottom padding of 10.
        if (mode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int height = MeasureSpec.makeMeasureSpec(top + paddingBottom, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = items.size();
        int index = 0;
        while (index < count) {
            EditItem item = items.get(index++);
            // Overrides RelativeLayout's placement: the item is stretched to this view's width (r
            // − l) and given its measured height.
            item.layout(item.left, item.top, r - l, item.top + item.height);
        }
    }

    @Override
    public void addView(View child, int i, ViewGroup.LayoutParams params) {
        L.i(TAG, "addView..........");
        EditItem item = createItem(child);
        if (i >= 0 && i < items.size() - 1) {
            items.add(i, items.remove(items.size() - 1));
            for (int j = i; j < items.size(); j++) {
                items.get(j).index = j;
            }
            updateControls(item);
        }
        super.addView(item, i, params);
    }

    @Override
    public void removeView(View view) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            EditItem item = items.get(i);
            if (item.contentView == view) {
                removeViewAt(i);
                break;
            }
        }
    }

    @Override
    public void removeViewAt(int index) {
        if (index >= 0 && index < items.size()) {
            L.i(TAG, "removeViewAt....... index:" + index);
            EditItem removed = items.remove(index);
            int count = items.size();
            // Later items shift up one slot, so their indexes drop by one.
            for (int i = index; i < count; i++) {
                EditItem item = items.get(i);
                item.index -= 1;
            }
            super.removeView(removed);
        }
    }

    @Override
    public void removeAllViews() {
        items.clear();
        super.removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private EditItem createItem(View content) {
        EditItem item = new EditItem(getContext());
        // The new item takes the next index and goes straight into edit mode, which hides every
        // other item's controls.
        item.bindContent(content, content instanceof TextView ? 0 : 1);
        setControlViewClickListener(item);
        item.index = items.size();
        items.add(item);
        setEnableEdit(item);

        return item;
    }

    private void setControlViewClickListener(EditItem item) {
        item.setOnItemViewClickListener(new ItemViewClickListener() {
            @Override
            public void onItemClick(int viewId) {
                // Content taps select the item, left-top deletes it, right-bottom moves it down,
                // and right-top moves it up; item.index is read at tap time.
                switch (viewId) {
                    case ItemViewClickListener.CLICK_CONTENT: {
                        setEnableEdit(item);
                        break;
                    }
                    case ItemViewClickListener.CLICK_LEFT_TOP: {
                        removeViewAt(item.index);
                        break;
                    }
                    case ItemViewClickListener.CLICK_RIGHT_BOTTOM: {
                        translateItem(item, 1);
                        break;
                    }
                    case ItemViewClickListener.CLICK_RIGHT_TOP: {
                        translateItem(item, 0);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Type 0 swaps the item with the one above and type 1 with the one below; a move past either
     * end returns without relayout. requestLayout then lets onMeasure restack the tops from the
     * new order.
     */
    private void translateItem(EditItem item, int type) {
        int index = item.index;
        switch (type) {
            case 0:  //向上移动  0 < index < items.size()
                if (index > 0 && index < items.size()) {
                    L.i(TAG, "translate up.... index:" + index);
                    swapItems(items.get(index - 1), item);
                    updateControls(item);
                } else {
                    return;
                }
                break;
            case 1: //向下移动  0 <= index < items.size() - 1
                L.i(TAG, "translate down.... index:" + index);
                if (index < items.size() - 1 && index >= 0) {
                    swapItems(items.get(index + 1), item);
                    updateControls(item);
                } else {
                    return;
                }
                break;
        }
        requestLayout();
    }


    /**
     * Each item from item2's index up to before item1's shifts down by item1's height and one
     * index, and item1 takes item2's top and index. For example, A (index 2, top 10) and B (index
     * 3, top 110, height 50) become A at 3, 60 and B at 2, 10.
     */
    private void swapItems(EditItem oItem1, EditItem oItem2) {
        EditItem item1;
        EditItem item2;
        // item1 为下标较大的item，item2 为下标较小的item
        if (oItem1.index < oItem2.index) {
            item1 = oItem2;
            item2 = oItem1;
        } else {
            item1 = oItem1;
            item2 = oItem2;
        }
        int addY = item1.height;  //需要增加移动的总距离
        int mOffset = item1.index - item2.index;   //需要移动组件的数量

        //此部分改变了相关组件集合中部分item的坐标和下标
        for (int i = item2.index; i < item1.index; i++) {
            EditItem item = items.get(i);
            item.top += addY;
            item.index += 1;
        }
        item1.top = item2.top;
        item1.index -= mOffset;

        L.i(TAG, "before sort:" + items.toString());
        Collections.sort(items, itemComparator);
        L.i(TAG, "after sort:" + items.toString());
    }


    /**
     * item界面数据关联比较器
     */
    class ItemComparator implements Comparator {
        public int compare(Object tea, Object stu) {
            return compareByIndex((EditItem) tea, (EditItem) stu);
        }

        /**
         * Sorts by ascending index, returning 1 whenever a is not strictly less.
         */
        public int compareByIndex(EditItem a, EditItem b) {
            return a.index < b.index ? -1 : 1;
        }
    }


    public void setEnableEdit(int index) {
        // Out-of-range indexes are ignored. The index is a position in the stacking order.
        if (index >= 0 && index < items.size()) {
            EditItem item = items.get(index);
            setEnableEdit(item);
        }
    }

    /**
     * Only the given item keeps its controls; an item not in the list leaves all of them hidden.
     */
    public void setEnableEdit(EditItem item) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            EditItem editItem = items.get(i);
            if (item == editItem) {
                updateControls(item);
            } else {
                editItem.hideControls();
            }
        }
    }

    /**
     * With three items, index 0 gets SHOW_BOTTOM, index 2 gets SHOW_UP, and index 1 gets SHOW_ALL.
     */
    private void updateControls(EditItem item) {
        int count = items.size();
        EditItem.EditControlType type;
        if (count == 1) {  //仅一个数据
            type = EditItem.EditControlType.SHOW_NOTHING;
        } else if (item.index == 0) {  //第一个item
            type = EditItem.EditControlType.SHOW_BOTTOM;
        } else if (item.index == (count - 1)) {  //最后一个item
            type = EditItem.EditControlType.SHOW_UP;
        } else {  //中间的item
            type = EditItem.EditControlType.SHOW_ALL;
        }
        item.showControls(type);
    }
}
