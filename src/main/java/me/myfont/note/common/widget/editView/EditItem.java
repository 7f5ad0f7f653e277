/*
 * Wraps one content view in an editable frame with four corner handles, which bindContent inflates
 * and wires up. Taps on the content or a handle are passed to an ItemViewClickListener as codes.
 * showControls and hideControls switch the handles and frame background as the owner changes which
 * item is being edited. For content other than TextView, the left-bottom handle can be dragged
 * along a diagonal to scale the content, using sizes that initScaleData reads once from the
 * measured control layout.
 */
package me.myfont.note.common.widget.editView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qsmaxmin.qsbase.common.log.L;

import me.myfont.note.R;

public class EditItem extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "EditItem";
    /**
     * The owning layout fills these in and keeps them current: left and top give the position,
     * width and height the measured size, and index the item's slot in its item list.
     */
    int left, top, width, height, index;
    boolean     isEditMode;
    /**
     * 0 for TextView content and 1 otherwise; only 1 installs the drag-to-scale listener.
     */
    int         contentType;
    View        contentView;
    ViewGroup   contentContainer;
    ViewGroup   controlParent;
    View        leftTopHandle;
    View        leftBottomHandle;
    View        rightTopHandle;
    View        rightBottomHandle;
    /**
     * Saved before hideControls sets the background to null, so that showControls can restore it.
     */
    Drawable    contentBackground;
    ItemViewClickListener itemViewClickListener;


    public EditItem(Context context) {
        super(context);
    }

    public EditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before showControls, hideControls or any touch, because the container and handle
     * fields are only assigned here.
     */
    void bindContent(View content, int contentType) {
        contentView = content;
        View view = inflate(getContext(), R.layout.item_edit_view_control, null);

        contentContainer = (ViewGroup) view.findViewById(R.id.view_content);
        controlParent = (ViewGroup) view.findViewById(R.id.vg_control_parent);
        leftTopHandle = view.findViewById(R.id.view_left_top);
        leftBottomHandle = view.findViewById(R.id.view_left_bottom);
        rightTopHandle = view.findViewById(R.id.view_right_top);
        rightBottomHandle = view.findViewById(R.id.view_right_bottom);

        contentBackground = contentContainer.getBackground();
        contentContainer.addView(content);
        this.contentType = contentType;

        leftTopHandle.setOnClickListener(this);
        rightTopHandle.setOnClickListener(this);
        rightBottomHandle.setOnClickListener(this);
        contentContainer.setOnClickListener(this);

        if (contentType == 1) {  //非TextView
            controlParent.setOnTouchListener(touchListener);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        L.i(TAG, "generateItemView....  width:" + maxWidth + "  height:" + maxHeight);
    }

    /**
     * Computes only while either size is still zero, so it needs controlParent to be measured
     * first. The diagonal runs from the handle's resting centre (radiusW, maxHeight − radiusH) to
     * the top centre (maxWidth / 2, radiusH), and it is stored as diagonalDy·x + diagonalDx·y +
     * diagonalOffset = 0. For a 600×400 layout with a 40×40 handle: diagonalDy is 360, diagonalDx
     * is 280, and diagonalOffset is 400 − 114000 = −113600.
     */
    private void initScaleData() {
        if (maxWidth == 0 || maxHeight == 0) {
            maxWidth = controlParent.getMeasuredWidth();
            maxHeight = controlParent.getMeasuredHeight();
            int dx = maxWidth / 2;
            int radiusH = leftBottomHandle.getMeasuredHeight() / 2;
            int radiusW = leftBottomHandle.getMeasuredWidth() / 2;
            int dy = maxHeight - radiusH;

            diagonalDy = dy - radiusH;
            diagonalDx = dx - radiusW;
            diagonalOffset = radiusW * radiusH - dx * dy;

            L.i(TAG, "initMaxScaleData.... width:" + maxWidth + "  height:" + maxHeight);
        }
    }

    //拖动左下角按钮缩放内容
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Captured on ACTION_DOWN; handleWidth and handleHeight are also read by the ACTION_MOVE
        // events that follow.
        int handleWidth, handleHeight;
        float handleX, handleY;
        float downX, downY;

        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    initScaleData();
                    handleWidth = leftBottomHandle.getWidth();
                    handleHeight = leftBottomHandle.getHeight();
                    handleX = leftBottomHandle.getX();
                    handleY = leftBottomHandle.getY();
                    downX = event.getX();
                    downY = event.getY();
                    L.i(TAG, "onTouch  ACTION_DOWN:(" + downX + ", " + downY + ")  button:(" + handleX + ", " + handleY + ", " + (handleX + handleWidth) + ", " + (handleY + handleHeight) + ")");
                    //仅当按下位置在左下角按钮内时消费事件
                    if (downX > handleX && downX < (handleX + handleWidth) && downY > handleY && downY < (handleY + handleHeight)) {
                        // Returning true claims the gesture, so the later MOVE events reach this
                        // listener.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    float moveY = event.getY();
                    L.i(TAG, "onTouch  ACTION_MOVE (" + moveX + "," + moveY + ")");

                    // A move is handled only while the finger stays half a handle inside the
                    // layout. (x2, y2) is the foot of the perpendicular from the touch point onto
                    // the diagonal. In the 600×400 example, a touch at (100, 300) gives 18496000 /
                    // 208000 → 88 and 60608000 / 208000 → 291.
                    if (moveX >= handleWidth / 2 && moveX <= maxWidth - handleWidth / 2 && moveY >= handleHeight / 2 && moveY <= maxHeight - handleHeight / 2) {
                        int x2 = (int) ((diagonalDx * diagonalDx * moveX - diagonalDy * diagonalDx * moveY - (double) diagonalDy * diagonalOffset) / (diagonalDy * diagonalDy + diagonalDx * diagonalDx));
                        int y2 = (int) ((diagonalDy * diagonalDy * moveY - diagonalDy * diagonalDx * moveX - (double) diagonalDx * diagonalOffset) / (diagonalDy * diagonalDy + diagonalDx * diagonalDx));

                        // Keeps the drag on the lower part of the diagonal, below 100 and 133 in
                        // the example. The handle is re-centred on (x2, y2). The container is
                        // scaled by (300 − 88) / 300 ≈ 0.71 and 291 / 400 ≈ 0.73, and it is laid
                        // out at (88, 20, 512, 291).
                        if (x2 < maxWidth / 6 && y2 > maxHeight / 3) {
                            leftBottomHandle.layout(x2 - handleWidth / 2, y2 - handleHeight / 2, x2 + handleWidth - handleWidth / 2, y2 + handleHeight - handleHeight / 2);

                            float sx = (maxWidth / 2.0f - x2) / (maxWidth / 2.0f);
                            float sy = y2 / (maxHeight * 1.0f);
                            contentContainer.setScaleX(sx);
                            contentContainer.setScaleY(sy);
                            contentContainer.layout(x2, handleHeight / 2, maxWidth - x2, y2);
                            L.e(TAG, "sx:" + sx + "  " + sy + "   " + x2 + "   " + y2);
                        }
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Shared by initScaleData and the touch listener; these stay zero until the first ACTION_DOWN.
     */
    int maxWidth, maxHeight, diagonalDy, diagonalDx, diagonalOffset;


    void setOnItemViewClickListener(ItemViewClickListener listener) {
        itemViewClickListener = listener;
    }


    /**
     * SHOW_BOTTOM and SHOW_NOTHING hide the right-top handle, and SHOW_UP and SHOW_NOTHING hide
     * the right-bottom one. Both left handles are always shown.
     */
    void showControls(EditControlType type) {
        isEditMode = true;
        contentContainer.setBackground(contentBackground);
        leftBottomHandle.setVisibility(VISIBLE);
        leftTopHandle.setVisibility(VISIBLE);
        rightTopHandle.setVisibility(type == EditControlType.SHOW_NOTHING || type == EditControlType.SHOW_BOTTOM ? GONE : VISIBLE);
        rightBottomHandle.setVisibility(type == EditControlType.SHOW_NOTHING || type == EditControlType.SHOW_UP ? GONE : VISIBLE);
    }

    void hideControls() {
        isEditMode = false;
        contentContainer.setBackground(null);
        leftBottomHandle.setVisibility(GONE);
        leftTopHandle.setVisibility(GONE);
        rightTopHandle.setVisibility(GONE);
        rightBottomHandle.setVisibility(GONE);
    }


    /**
     * Sends the code that matches the tapped view's id; the tap is dropped when no listener is
     * set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_content: {
                if (itemViewClickListener != null) {
                    itemViewClickListener.onItemClick(ItemViewClickListener.CLICK_CONTENT);
                }
                break;
            }
            case R.id.view_left_bottom: {
                if (itemViewClickListener != null) {
                    itemViewClickListener.onItemClick(ItemViewClickListener.CLICK_LEFT_BOTTOM);
                }
                break;
            }
            case R.id.view_left_top: {  //左上角删除按钮
                if (itemViewClickListener != null) {
                    itemViewClickListener.onItemClick(ItemViewClickListener.CLICK_LEFT_TOP);
                }
                break;
            }
            case R.id.view_right_bottom: {  //右下角下移按钮
                if (itemViewClickListener != null) {
                    itemViewClickListener.onItemClick(ItemViewClickListener.CLICK_RIGHT_BOTTOM);
                }
                break;
            }
            case R.id.view_right_top: {  //右上角上移按钮
                if (itemViewClickListener != null) {
                    itemViewClickListener.onItemClick(ItemViewClickListener.CLICK_RIGHT_TOP);
                }
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "EditItem{" +
                "x=" + left +
                ", y=" + top +
                ", width=" + width +
                ", height=" + height +
                ", index=" + index +
                ", isEditMode=" + isEditMode +
                '}';
    }

    /**
     * Sets which right-side handles showControls leaves visible, chosen from the item's place in
     * the list.
     */
    enum EditControlType {
        SHOW_ALL, SHOW_UP, SHOW_BOTTOM, SHOW_NOTHING
    }
}
