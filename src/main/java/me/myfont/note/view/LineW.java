/*
 * A view that draws one straight line from its top-left corner in a fixed colour with a 5 px
 * stroke. The line is horizontal when isW is set and vertical otherwise, and its length in pixels
 * comes from the three-argument constructor. The lx and ly fields are only stored and returned by
 * their accessors.
 */
package me.myfont.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;

public class LineW extends View implements Serializable {

    private Paint localPaint;

    private int lx;

    private int ly;

    private boolean isW;

    private int length;

    public int getLx() {
        return lx;
    }

    public void setLx(int lx) {
        this.lx = lx;
    }

    public int getLy() {
        return ly;
    }

    public void setLy(int ly) {
        this.ly = ly;
    }

    public LineW(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Only this constructor sets isW and length; the others leave isW false and length 0.
     */
    public LineW(Context context, boolean isW, int length) {
        super(context);
        this.isW = isW;
        this.length = length;
        initPaint();
    }

    public LineW(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LineW(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        localPaint = new Paint();
        localPaint.setColor(Color.parseColor("#B02B32"));
        localPaint.setAntiAlias(true);
        localPaint.setDither(true);
        localPaint.setStrokeWidth(5);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isW) {
            // The line runs along the top edge from x = 0 to x = length; the else branch runs down
            // the left edge instead.
            canvas.drawLine(0, 0, length, 0, localPaint);
        } else {
            canvas.drawLine(0, 0, 0, length, localPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
