/*
 * Keeps a selection flag and, while it is on, strokes a rectangle over its drawn children with a
 * paint set up once in the constructor. setShowBorder invalidates only on a real change, so
 * repeated calls with the same value cause no redraw.
 */
package me.myfont.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that draws a border around itself while it is selected (setShowBorder).
 */
public class BorderRelativeLayout extends RelativeLayout {

    private static final int BORDER_COLOR = Color.parseColor("#dbb435");
    private static final float BORDER_WIDTH_DP = 1f;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showBorder;

    public BorderRelativeLayout(Context context) {
        this(context, null);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(BORDER_COLOR);
        // Stroke width in pixels from the dp constant, so density 3 gives a 3 px line.
        borderPaint.setStrokeWidth(BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setShowBorder(boolean showBorder) {
        if (this.showBorder != showBorder) {
            this.showBorder = showBorder;
            invalidate();
        }
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the border lies on top of them.
        super.dispatchDraw(canvas);
        if (showBorder) {
            // The stroke is centred on the rectangle's edges, so insetting by half its width keeps
            // all of it inside the view's bounds.
            float half = borderPaint.getStrokeWidth() / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
