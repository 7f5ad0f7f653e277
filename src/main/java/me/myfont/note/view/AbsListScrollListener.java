package me.myfont.note.view;

import android.widget.AbsListView;

/**
 * Scroll callbacks that report item offsets and per-event deltas. For example, an old top Y of -10
 * plus an intervalY of -5 gives a new top Y of -15.
 */
public interface AbsListScrollListener {

    /**
     * Callback method to be invoked while the ListView or GridView is being
     * scrolled with finger.
     * 
     * @param view The view who is scrolling.
     * @param scrollY The Y value of the top item.
     * @param intervalY The Y value of the interval between the new top item
     *            and the old one. <small>Old item's Y add this value equals new
     *            top item's Y.</small>
     * @param scrollX The X value of the left item.
     * @param intervalX The X value of the interval between the new left item
     *            and the old one. <small>Old item's X add this value equals new
     *            left item's X.</small>
     */
    public void onScroll(AbsListView view, int scrollY,
                         int intervalY,int scrollX, int intervalX);

    /**
     * Callback method to be invoked while the ListView or GridView's status is
     * changed.
     * 
     * @param scrollState The new scroll state.
     */
    public void onScrollStateChanged(int scrollState);
}
