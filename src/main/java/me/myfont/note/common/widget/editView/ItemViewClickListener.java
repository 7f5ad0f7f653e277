/*
 * Lets an EditItem report a tap on a corner handle or its content as one of these codes.
 */
package me.myfont.note.common.widget.editView;

/**
 * view点击事件监听器
 */
public interface ItemViewClickListener {
    int CLICK_LEFT_TOP      = 0;
    int CLICK_RIGHT_TOP     = 1;
    int CLICK_LEFT_BOTTOM   = 2;
    int CLICK_RIGHT_BOTTOM  = 3;
    int CLICK_CONTENT       = 4;

    void onItemClick(int viewId);
}
