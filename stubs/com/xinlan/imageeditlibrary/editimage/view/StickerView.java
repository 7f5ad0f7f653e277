// Stand-in for the image-edit library (not served by any registry): a layer of stickers over the
// picture. A touched sticker is selected and dragged; its top-left handle deletes it and its
// bottom-right handle scales and rotates it about its centre.
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StickerView extends View {
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int ROTATE_SCALE = 2;

    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<Integer, StickerItem>();
    private int nextId;
    private StickerItem current;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    private final float handleRadius;
    private final float minSide;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        minSide = 20 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        handlePaint.setColor(Color.WHITE);
        markPaint.setColor(Color.DKGRAY);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
    }

    /** The stickers by id, in the order they were added (drawing order). */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    /** Adds a sticker centred in the view, at most half the view's width, and selects it. */
    public void addBitImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        StickerItem item = new StickerItem(bitmap);
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float vw = getWidth() > 0 ? getWidth() : bw * 2;
        float vh = getHeight() > 0 ? getHeight() : bh * 2;
        float scale = Math.min(1f, Math.min(vw / 2f / bw, vh / 2f / bh));
        item.matrix.postScale(scale, scale);
        item.matrix.postTranslate((vw - bw * scale) / 2f, (vh - bh * scale) / 2f);
        bank.put(++nextId, item);
        current = item;
        invalidate();
    }

    /** Removes every sticker. */
    public void clear() {
        bank.clear();
        current = null;
        mode = NONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, bitmapPaint);
        }
        if (current != null) {
            float[] p = current.corners();
            Path frame = new Path();
            frame.moveTo(p[0], p[1]);
            frame.lineTo(p[2], p[3]);
            frame.lineTo(p[4], p[5]);
            frame.lineTo(p[6], p[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            float r = handleRadius;
            // delete handle: a cross
            canvas.drawCircle(p[0], p[1], r, handlePaint);
            float d = r / 2f;
            canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, markPaint);
            canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, markPaint);
            // scale/rotate handle: an arc
            canvas.drawCircle(p[4], p[5], r, handlePaint);
            canvas.drawCircle(p[4], p[5], d, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                if (current != null) {
                    float[] p = current.corners();
                    if (near(x, y, p[0], p[1])) {
                        removeItem(current);
                        return true;
                    }
                    if (near(x, y, p[4], p[5])) {
                        mode = ROTATE_SCALE;
                    }
                }
                if (mode == NONE) {
                    StickerItem hit = topmostAt(x, y);
                    if (hit == null) {
                        if (current != null) {
                            current = null;
                            invalidate();
                        }
                        return false;
                    }
                    current = hit;
                    mode = MOVE;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                if (mode == MOVE) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ROTATE_SCALE) {
                    rotateScale(lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return mode != NONE;
        }
    }

    private boolean near(float x, float y, float px, float py) {
        float dx = x - px;
        float dy = y - py;
        return dx * dx + dy * dy <= handleRadius * handleRadius * 2.25f;
    }

    private StickerItem topmostAt(float x, float y) {
        List<StickerItem> items = new ArrayList<StickerItem>(bank.values());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    private void removeItem(StickerItem item) {
        Integer key = null;
        for (java.util.Map.Entry<Integer, StickerItem> entry : bank.entrySet()) {
            if (entry.getValue() == item) {
                key = entry.getKey();
                break;
            }
        }
        if (key != null) {
            bank.remove(key);
        }
        current = null;
        mode = NONE;
        invalidate();
    }

    /** The handle moved from (x0, y0) to (x1, y1): scale by the distance ratio, rotate by the angle. */
    private void rotateScale(float x0, float y0, float x1, float y1) {
        float[] center = current.center();
        float cx = center[0];
        float cy = center[1];
        double d0 = Math.hypot(x0 - cx, y0 - cy);
        double d1 = Math.hypot(x1 - cx, y1 - cy);
        if (d0 < 1 || d1 < 1) {
            return;
        }
        float scale = (float) (d1 / d0);
        float[] p = current.corners();
        float side = (float) Math.min(Math.hypot(p[2] - p[0], p[3] - p[1]), Math.hypot(p[6] - p[0], p[7] - p[1]));
        if (scale < 1f && side * scale < minSide) {
            scale = 1f;
        }
        double angle = Math.toDegrees(Math.atan2(y1 - cy, x1 - cx) - Math.atan2(y0 - cy, x0 - cx));
        current.matrix.postScale(scale, scale, cx, cy);
        current.matrix.postRotate((float) angle, cx, cy);
    }
}
