/*
 * Draws the image as usual and, while setShowSerration is on, fills a strip of saw teeth along the
 * bottom edge in a fixed dark color.
 */
package me.myfont.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import me.myfont.note.R;

/**
 * ImageView that can draw a row of serration teeth along its bottom edge.
 */
public class SerrationImageView extends AppCompatImageView {

    /**
     * Off by default. setShowSerration changes it and calls postInvalidate, which may be called
     * off the UI thread.
     */
    private boolean showSerration;

    public SerrationImageView(Context context) {
        super(context);
    }

    public SerrationImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SerrationImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowSerration(boolean showSerration) {
        this.showSerration = showSerration;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showSerration) {
            float width = getWidth();
            float height = getHeight();
            // Sixteen teeth span the full width; each is a triangle toothWidth wide and
            // toothWidth/4 tall, with its peak in the middle. Example: width 320 gives toothWidth
            // 20 and height 5, so the first tooth runs (0,h) to (10,h-5) to (20,h) and the last
            // ends at (320,h).
            int toothNumber = 16;
            float toothWidth = width / toothNumber;
            float toothHeigth = toothWidth / 4;
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.black_2c2c2c));
            Path serratPath = new Path();
            serratPath.moveTo(0, height);
            for (int i = 1; i < toothNumber + 1; i++) {
                float startX = i * toothWidth;
                serratPath.lineTo(startX - toothHeigth * 2, height - toothHeigth);
                serratPath.lineTo(startX, height);
            }
            // Closing the path back along the bottom edge makes the teeth filled triangles under
            // the paint's default fill style.
            serratPath.close();
            canvas.drawPath(serratPath, paint);
        }
    }
}
