/*
 * A custom seek bar that draws a horizontal line with evenly spaced ticks, a text label under each
 * tick and a round white thumb on the tick at progress. setItems supplies the labels. onMeasure
 * fixes the height at 60 dp and derives the tick spacing from the width and item count, and onDraw
 * places ticks, labels and thumb on that spacing. Touch moves and releases are mapped back to a
 * tick index in updateProgress, which redraws, and a release also reports the index to the
 * registered listener. The last item is pinned to the right end separately from the others.
 */
package me.myfont.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import me.myfont.note.util.DensityUtil;

public class FontSizeSeekBar extends View {

    /**
     * After onMeasure this is the measured width less half the thumb radius; drawing positions and
     * the touch limit use this reduced value.
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * Gap between neighbouring ticks, not counting the tick width; recomputed on every measure.
     */
    private float itemSpacing = 0;
    private float thumbRadius; // 圆半径
    private float textOffsetY;
    private float textSize;

    /**
     * Index of the selected item; initPaints resets it to 0 during construction, so the initial 2
     * never takes effect.
     */
    private int progress = 2;

    private Paint linePaint;
    private Paint textPaint;
    private Paint thumbPaint;

    private Bitmap thumbBitmap;
    private Bitmap dotBitmap;
    private Bitmap tickBitmap;

    private ArrayList<String> items = new ArrayList<String>();
    private OnProgressSelectedListener listener;

    public FontSizeSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public FontSizeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();

    }

    public FontSizeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        // 滑块位置
        progress = 0;
        // The thumb is a 20 dp white disc; ticks and dots are identical 1 dp by 11 dp grey strips,
        // so ticks before and after the thumb look the same.
        thumbBitmap = createCircleBitmap(DensityUtil.dpToPx(getContext(), 20.0f), DensityUtil.dpToPx(getContext(), 20.0f), Color.WHITE);
        tickBitmap = createLineBitmap(DensityUtil.dpToPx(getContext(), 1.0f), DensityUtil.dpToPx(getContext(), 11.0f), Color.parseColor("#666666"));
        dotBitmap = createLineBitmap(DensityUtil.dpToPx(getContext(), 1.0f), DensityUtil.dpToPx(getContext(), 11.0f), Color.parseColor("#666666"));

        // 滑块半径
        thumbRadius = thumbBitmap.getHeight() / 2;

        // 标签y轴偏移
        textOffsetY = thumbBitmap.getHeight() + DensityUtil.dpToPx(getContext(), 8.0f);

        // 字体大小sp
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0f, getResources().getDisplayMetrics());

        linePaint = new Paint(4);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1.0f));

        textPaint = new Paint(4);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#CCCCCC"));

        thumbPaint = new Paint(4);
        thumbPaint.setAntiAlias(true);
    }

    private Bitmap createCircleBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas = new Canvas(bitmap);
        // The circle's radius is the smaller of half-width and half-height, so it fits non-square
        // bitmaps; a 60×40 px bitmap gives a radius-20 circle centred at (30, 20).
        int radius = width / 2;
        int centerY = height / 2;
        int smallestDimension = Math.min(radius, centerY);
        canvas.drawCircle(radius, centerY, smallestDimension, paint);
        return bitmap;
    }

    private Bitmap createLineBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(width); // 一像表示一个像素
        Canvas canvas = new Canvas(bitmap);
        canvas.drawLine(0, 0, 0, height, paint);
        return bitmap;
    }

    public void setItems(ArrayList<String> item) {
        // A null list keeps the current labels; otherwise they are copied into the view's own
        // list. No layout is requested, so the spacing changes on the next measure.
        if (item != null) {
            this.items.clear();
            this.items.addAll(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores heightMeasureSpec and is always 60 dp.
        viewHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
        viewWidth -= thumbRadius/2;
        // spacing = (width − n·tickWidth − thumbWidth/2)/(n − 1); e.g. width 1000, 5 items, 3 px
        // ticks and a 60 px thumb give (1000 − 15 − 30)/4 = 238.75 px.
        itemSpacing = (viewWidth - items.size() * tickBitmap.getWidth() - thumbBitmap.getWidth()/2) / (items.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画View的透明背景
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAlpha(0);
        // With alpha 0 this rect is invisible; alpha goes back to 255 before the main line is
        // drawn.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), linePaint);
        linePaint.setAlpha(255);
        linePaint.setColor(Color.parseColor("#666666"));
        // 画主线
        canvas.drawLine(thumbRadius, viewHeight / 3, viewWidth - (thumbRadius / 2) - tickBitmap.getWidth(), viewHeight / 3, linePaint);

        for (int i = 0; i < items.size(); i++) {
            if (i < progress) {
                linePaint.setColor(Color.parseColor("#666666"));
                // Tick i sits at x = i·(spacing + tickWidth) + thumbWidth/2, so at progress 0 the
                // first tick lines up with the thumb's centre.
                canvas.drawBitmap(dotBitmap, i * itemSpacing + i * dotBitmap.getWidth() + (thumbBitmap.getWidth()/2),
                        viewHeight / 3 - dotBitmap.getHeight() / 2, linePaint);
            } else {
                linePaint.setAlpha(255);
                // The last tick is placed relative to viewWidth rather than by the spacing
                // formula, keeping it at the right end.
                if (i == items.size() - 1) {
                    canvas.drawBitmap(tickBitmap, viewWidth - dotBitmap.getWidth() - thumbRadius/2, viewHeight / 3 - tickBitmap.getHeight() / 2, linePaint);
                } else {
                    canvas.drawBitmap(tickBitmap, i * itemSpacing + i * dotBitmap.getWidth() + (thumbBitmap.getWidth()/2),
                            viewHeight / 3 - tickBitmap.getHeight() / 2, linePaint);
                }
            }

            String item = items.get(i);
            float textWidth = textPaint.measureText(item);
            if (i == items.size() - 1) {
                // Each label is centred under its tick by subtracting half its measured width.
                canvas.drawText(item, viewWidth - dotBitmap.getWidth() - thumbRadius/2 - textWidth / 2,
                        viewHeight / 3 + textOffsetY, textPaint);
            } else {
                canvas.drawText(item, i * itemSpacing + i * dotBitmap.getWidth() + (thumbBitmap.getWidth()/2) - textWidth / 2,
                        viewHeight / 3 + textOffsetY, textPaint);
            }
        }

        // The thumb bitmap's left edge is drawn at progress·(spacing + tickWidth), which puts its
        // centre on the tick; at the last index it is centred on the pinned last tick instead.
        if (progress == items.size() - 1) {
            canvas.drawBitmap(thumbBitmap, viewWidth - dotBitmap.getWidth() - thumbRadius/2 - (thumbBitmap.getWidth()/2),
                    viewHeight / 3 - thumbRadius, thumbPaint);
        } else {
            canvas.drawBitmap(thumbBitmap, progress * itemSpacing + progress * dotBitmap.getWidth(), viewHeight / 3 - thumbRadius, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored and true is returned, so the view keeps receiving the
        // whole gesture.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                thumbBitmap = createCircleBitmap(DensityUtil.dpToPx(getContext(), 20.0f), DensityUtil.dpToPx(getContext(), 20.0f), Color.WHITE);
                updateProgress((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                thumbBitmap = createCircleBitmap(DensityUtil.dpToPx(getContext(), 20.0f), DensityUtil.dpToPx(getContext(), 20.0f), Color.WHITE);
                updateProgress((int) event.getX(), (int) event.getY());
                // Only a release reports the index; moves just redraw.
                this.listener.onProgressSelected(progress);
                break;
        }
        return true;
    }

    private void updateProgress(int s, int y) {
        // Touches beyond the reduced right end snap to the last item.
        if (s <= viewWidth - (thumbRadius/2)) {
            int l = 12; // 要考虑到滑块的一般
            // Example with spacing 238.75 and 3 px ticks, touch at x = 500: separation =
            // (488/241.75) + 1 → 3, mod = 500 − 9 = 491, progress = (491 + 119.375)/238.75 → 2,
            // the nearest tick.
            int separation = (int) ((s - l) / (itemSpacing + tickBitmap.getWidth()) + 1);
            int mod = s - separation * tickBitmap.getWidth();
            int progressModItemSpacing = (int) ((mod + (itemSpacing / 2)) / itemSpacing);
            // Touches left of the first tick can give negative values, which are clamped to 0.
            this.progress = Math.max(0, progressModItemSpacing);
        } else {
            progress = items.size() - 1;
        }
        invalidate();
    }

    public void setResponseOnTouch(OnProgressSelectedListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // The index is stored as given and the bar is redrawn.
        this.progress = progress;
        invalidate();
    }

    public interface OnProgressSelectedListener {
        void onProgressSelected(int progress);
    }

}
