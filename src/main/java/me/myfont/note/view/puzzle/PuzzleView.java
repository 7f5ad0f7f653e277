/*
 * Renders a collage in which each piece's bitmap is drawn through its matrix, clipped to the path
 * of the area given by its areaIndex, with divider lines, an outer border, selection outlines and
 * drag handles on top. The areas and lines are rebuilt by relayout from the PuzzleLayout for the
 * current view bounds and padding, and every rebuild centre-crops all pieces again. A single mode
 * field drives touch handling: ACTION_DOWN picks MODE_LINE or MODE_DRAG, a second finger turns a
 * drag into MODE_ZOOM, and a delayed runnable turns an unmoved drag into MODE_SWAP. On release, a
 * dragged or zoomed picture is animated back by springBack, or a swap is carried out.
 */
package me.myfont.note.view.puzzle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a collage: each piece's bitmap fills one area of the {@link PuzzleLayout}, clipped to it.
 * <p>
 * With touch enabled: touching a piece selects it; dragging moves the picture inside its area and
 * two fingers zoom it, and on release it springs back so that it covers its area again. Dragging
 * near a line between areas moves the line. Holding a piece and releasing over another one swaps
 * their pictures. With touch disabled the view handles touches like a plain view (clicks work).
 */
public class PuzzleView extends View {

    /** Called when a piece is selected; position is the index of its area. */
    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    /**
     * Gesture states for the mode field; only one is active at a time, and every release or
     * endGesture resets it to MODE_NONE.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_LINE = 3;
    private static final int MODE_SWAP = 4;

    /** A picture can be zoomed to this many times the scale at which it just covers its area. */
    private static final float MAX_ZOOM = 4f;

    /**
     * Supplies areas and lines for a given rectangle; null means nothing is laid out and touches
     * go to the plain View handling.
     */
    private PuzzleLayout puzzleLayout;
    /**
     * Pieces in the order they were added; a piece's areaIndex, not its list position, chooses its
     * area, though addPiece makes the two equal.
     */
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    /**
     * Rebuilt on each relayout; stays empty until the view has a non-zero size, so areaOf returns
     * null before then.
     */
    private final List<PuzzleLayout.Area> areas = new ArrayList<>();
    private final List<PuzzleLayout.Line> lines = new ArrayList<>();
    /**
     * View rectangle inside the view padding, which the layout divides; the outer border is drawn
     * just inside it.
     */
    private final RectF bounds = new RectF();

    private boolean touchEnable = true;
    private boolean needDrawLine = true;
    private boolean needDrawOuterLine = true;
    private int lineSize = 4;
    private int lineColor = Color.WHITE;
    private int selectedLineColor = Color.WHITE;
    private int handleBarColor = Color.WHITE;
    private int animateDuration = 300;
    /**
     * In pixels; passed to the layout as the gap between areas, and also widens the touch distance
     * for lines in lineAt.
     */
    private float piecePadding;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The piece outlined and acted on by drag, zoom and swap; set on each ACTION_DOWN, so touching
     * outside every piece clears it.
     */
    private PuzzlePiece selectedPiece;
    private PuzzlePiece swapTarget;
    private OnPieceSelectedListener onPieceSelectedListener;

    private int mode = MODE_NONE;
    /**
     * The dragged line is kept as its node because relayout replaces every Line object; findLine
     * looks it up again each time.
     */
    private PuzzleLayout.Node activeLine;
    private float downX, downY, lastX, lastY;
    /**
     * Pinch start values; zoom is recomputed each move from these and zoomStartMatrix rather than
     * built up step by step, so rounding errors do not accumulate.
     */
    private float zoomStartDistance, zoomStartMidX, zoomStartMidY;
    private final Matrix zoomStartMatrix = new Matrix();
    /**
     * Set once a finger passes touchSlop or a second finger lands; a release with moved still
     * false counts as a click.
     */
    private boolean moved;
    private final int touchSlop;
    private final float lineTouchDistance;
    private final float handleLength;
    private final float handleWidth;
    private ValueAnimator animator;

    /**
     * Posted at ACTION_DOWN on a piece; if it runs before the finger moves past the slop, the held
     * piece enters swap mode with no target yet.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (mode == MODE_DRAG && !moved && selectedPiece != null) {
                mode = MODE_SWAP;
                swapTarget = null;
                invalidate();
            }
        }
    };

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels, e.g. at density 2 the 12 dp line touch distance is 24 px and the
        // 24 dp handle is 48 px.
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        lineTouchDistance = 12 * density;
        handleLength = 24 * density;
        handleWidth = 4 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        handlePaint.setStrokeWidth(handleWidth);
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        this.onPieceSelectedListener = listener;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
        // Disabling drops any gesture in progress and the selection, so no outline or handle stays
        // on screen.
        if (!touchEnable) {
            endGesture();
            selectedPiece = null;
            invalidate();
        }
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setSelectedLineColor(int selectedLineColor) {
        this.selectedLineColor = selectedLineColor;
        invalidate();
    }

    public void setHandleBarColor(int handleBarColor) {
        this.handleBarColor = handleBarColor;
        invalidate();
    }

    public void setAnimateDuration(int animateDuration) {
        this.animateDuration = animateDuration;
    }

    /** The gap between areas; the outer border is inset by the same amount. */
    public void setPiecePadding(float piecePadding) {
        this.piecePadding = piecePadding;
        relayout();
    }

    /** Shows a new layout; the pieces are cleared and have to be added again. */
    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        // Pieces are cleared because their areaIndex values refer to the areas of the old layout.
        endGesture();
        this.puzzleLayout = puzzleLayout;
        pieces.clear();
        selectedPiece = null;
        relayout();
    }

    public void clearPieces() {
        endGesture();
        pieces.clear();
        selectedPiece = null;
        invalidate();
    }

    /** Puts the bitmap into the next free area; ignored when every area has a piece. */
    public void addPiece(Bitmap bitmap) {
        // Areas are filled in order 0, 1, 2 and so on; a fifth bitmap added to a four-area layout
        // is dropped.
        if (puzzleLayout == null || pieces.size() >= puzzleLayout.getAreaCount()) {
            return;
        }
        PuzzlePiece piece = new PuzzlePiece(bitmap, pieces.size());
        pieces.add(piece);
        // Before the first size change the areas list is empty and fit does nothing; onSizeChanged
        // later runs relayout, which fits the piece.
        fit(piece);
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout();
    }

    /** Recomputes the areas for the current size and fits every piece into its area again. */
    private void relayout() {
        areas.clear();
        lines.clear();
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // A zero or negative width or height leaves areas and lines empty, so nothing but the
        // border can be drawn.
        if (puzzleLayout != null && bounds.width() > 0 && bounds.height() > 0) {
            puzzleLayout.compute(bounds, piecePadding, areas, lines);
            for (PuzzlePiece piece : pieces) {
                // Every piece is centre-cropped again, so any pan or zoom the user made is dropped
                // on each relayout, including each step of a line drag.
                fit(piece);
            }
        }
        invalidate();
    }

    private PuzzleLayout.Area areaOf(PuzzlePiece piece) {
        // Returns null when the index has no area, as happens before the first layout.
        return piece.areaIndex < areas.size() ? areas.get(piece.areaIndex) : null;
    }

    private void fit(PuzzlePiece piece) {
        PuzzleLayout.Area area = areaOf(piece);
        if (area != null) {
            piece.centreCrop(area.bounds, piece.matrix);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order matters: pictures first, then lines, border, selection outlines and handles
        // on top.
        for (PuzzlePiece piece : pieces) {
            PuzzleLayout.Area area = areaOf(piece);
            if (area == null || !piece.hasBitmap()) {
                continue;
            }
            // save and restore scope the clip to this piece, so the next piece is not clipped by
            // this area.
            canvas.save();
            canvas.clipPath(area.path);
            canvas.drawBitmap(piece.bitmap, piece.matrix, bitmapPaint);
            canvas.restore();
        }
        if (lineSize > 0) {
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(lineSize);
            if (needDrawLine) {
                for (PuzzleLayout.Line line : lines) {
                    canvas.drawLine(line.startX, line.startY, line.endX, line.endY, linePaint);
                }
            }
            if (needDrawOuterLine && !bounds.isEmpty()) {
                // Insets the stroke by half its width so it lies inside bounds; with lineSize 4
                // each edge moves in by 2 px.
                float half = lineSize / 2f;
                canvas.drawRect(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half, linePaint);
            }
            // A zero line size draws no outline at all (a zero-width stroke would still draw a hairline).
            selectedPaint.setColor(selectedLineColor);
            selectedPaint.setStrokeWidth(lineSize);
            if (touchEnable && selectedPiece != null && areaOf(selectedPiece) != null) {
                canvas.drawPath(areaOf(selectedPiece).path, selectedPaint);
            }
            // During a swap the piece under the finger is outlined too, in the same colour as the
            // selection.
            if (mode == MODE_SWAP && swapTarget != null && areaOf(swapTarget) != null) {
                canvas.drawPath(areaOf(swapTarget).path, selectedPaint);
            }
        }
        drawHandleBars(canvas);
    }

    /**
     * While a gesture is under way, handles mark the lines that can be dragged: the line being
     * dragged, or the inner edges of the piece being moved. They are never in a still picture.
     */
    private void drawHandleBars(Canvas canvas) {
        if (mode == MODE_NONE || mode == MODE_SWAP) {
            return;
        }
        handlePaint.setColor(handleBarColor);
        if (mode == MODE_LINE) {
            // The line is looked up by node because the lines list has been rebuilt since the
            // gesture began.
            PuzzleLayout.Line line = findLine(activeLine);
            if (line != null) {
                drawHandle(canvas, (line.startX + line.endX) / 2f, (line.startY + line.endY) / 2f,
                        line.endX - line.startX, line.endY - line.startY);
            }
            return;
        }
        PuzzleLayout.Area area = selectedPiece == null ? null : areaOf(selectedPiece);
        if (area == null) {
            return;
        }
        // Edges with no entry are skipped; each remaining edge gets a handle at its middle,
        // pointing from the i-th inset point to the next one, with point 3 wrapping to point 0.
        for (int i = 0; i < 4; i++) {
            if (area.edges[i] == null) {
                continue;
            }
            int j = (i + 1) % 4;
            float[] middle = area.edgeMiddle(i);
            // inset holds x,y pairs, so point i is at inset[2i] and inset[2i+1].
            drawHandle(canvas, middle[0], middle[1], area.inset[j * 2] - area.inset[i * 2],
                    area.inset[j * 2 + 1] - area.inset[i * 2 + 1]);
        }
    }

    private void drawHandle(Canvas canvas, float cx, float cy, float dx, float dy) {
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            return;
        }
        // The handle is as long as the smaller of handleLength and half the edge; for a 48 px
        // handle on a 60 px edge this gives min(48, 30) = 30 px, so half is 15.
        float half = Math.min(handleLength, len / 2f) / 2f;
        float ux = dx / len * half, uy = dy / len * half;
        canvas.drawLine(cx - ux, cy - uy, cx + ux, cy + uy, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is off or no layout is set, the base View handles the event, so click
        // listeners still work.
        if (!touchEnable || puzzleLayout == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A running spring-back would keep overwriting the matrix, so it is stopped before
                // the new gesture reads it.
                cancelAnimation();
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                mode = MODE_NONE;
                // Lines take priority: a touch within reach of a line starts a line drag even if
                // it lies inside a piece.
                PuzzleLayout.Line line = lineAt(x, y);
                if (line != null) {
                    activeLine = line.node;
                    mode = MODE_LINE;
                } else {
                    PuzzlePiece piece = pieceAt(x, y);
                    // The listener is notified on every touch down on a piece, including the piece
                    // that is already selected.
                    select(piece);
                    if (piece != null) {
                        mode = MODE_DRAG;
                        postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a drag or a pending swap can become a zoom; the long-press runnable is
                // removed so it cannot switch back to swap mode.
                if ((mode == MODE_DRAG || mode == MODE_SWAP) && event.getPointerCount() >= 2 && selectedPiece != null) {
                    removeCallbacks(longPress);
                    mode = MODE_ZOOM;
                    moved = true;
                    zoomStartDistance = spacing(event);
                    zoomStartMidX = (event.getX(0) + event.getX(1)) / 2f;
                    zoomStartMidY = (event.getY(0) + event.getY(1)) / 2f;
                    // Snapshot of the picture's matrix at the start of the pinch; every move
                    // starts again from this.
                    zoomStartMatrix.set(selectedPiece.matrix);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                if (mode == MODE_DRAG && selectedPiece != null) {
                    selectedPiece.matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_ZOOM && selectedPiece != null && event.getPointerCount() >= 2 && zoomStartDistance > 0) {
                    // Example: fingers starting 100 px apart and now 150 px apart give a scale of
                    // 1.5 about the starting midpoint, then the picture follows the midpoint's
                    // shift.
                    float scale = spacing(event) / zoomStartDistance;
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    selectedPiece.matrix.set(zoomStartMatrix);
                    selectedPiece.matrix.postScale(scale, scale, zoomStartMidX, zoomStartMidY);
                    selectedPiece.matrix.postTranslate(midX - zoomStartMidX, midY - zoomStartMidY);
                } else if (mode == MODE_LINE) {
                    PuzzleLayout.Line active = findLine(activeLine);
                    if (active != null) {
                        // The line is moved by the delta since the last event, then relayout
                        // rebuilds the areas and lines for its new position.
                        PuzzleLayout.moveLine(active, x - lastX, y - lastY);
                        relayout();
                    }
                } else if (mode == MODE_SWAP) {
                    PuzzlePiece target = pieceAt(x, y);
                    // Hovering over the held piece itself gives no target, so only another piece
                    // is outlined.
                    swapTarget = target == selectedPiece ? null : target;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the zoom; later moves do nothing, and the final
                // ACTION_UP finds MODE_NONE and does not spring back again.
                if (mode == MODE_ZOOM) {
                    // The rest of the gesture is ignored; the picture springs back now.
                    mode = MODE_NONE;
                    springBack(selectedPiece);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // A cancelled swap does nothing, but a drag or zoom still springs back on cancel.
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (mode == MODE_DRAG || mode == MODE_ZOOM) {
                    springBack(selectedPiece);
                } else if (mode == MODE_SWAP && up) {
                    PuzzlePiece target = pieceAt(x, y);
                    if (target != null && target != selectedPiece) {
                        swap(selectedPiece, target);
                    }
                }
                mode = MODE_NONE;
                activeLine = null;
                swapTarget = null;
                // Any release that never passed the slop, including one from a held press in swap
                // mode, is passed on as a click.
                if (up && !moved) {
                    performClick();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // Calls the base click handling, which runs any OnClickListener set on the view.
        return super.performClick();
    }

    private void select(PuzzlePiece piece) {
        selectedPiece = piece;
        if (piece != null && onPieceSelectedListener != null) {
            onPieceSelectedListener.onPieceSelected(piece, piece.areaIndex);
        }
    }

    /** Swaps the pictures of two pieces; each is fitted into its new area. */
    private void swap(PuzzlePiece a, PuzzlePiece b) {
        // Only the bitmaps change places; each piece keeps its areaIndex, and the selection and
        // listener call move to b.
        Bitmap bitmap = a.bitmap;
        a.bitmap = b.bitmap;
        b.bitmap = bitmap;
        fit(a);
        fit(b);
        select(b);
    }

    private PuzzlePiece pieceAt(float x, float y) {
        // The first piece in list order whose area contains the point wins.
        for (PuzzlePiece piece : pieces) {
            PuzzleLayout.Area area = areaOf(piece);
            if (area != null && area.contains(x, y)) {
                return piece;
            }
        }
        return null;
    }

    private PuzzleLayout.Line lineAt(float x, float y) {
        PuzzleLayout.Line best = null;
        // The reach grows with padding so that a touch in a wide gap still finds the line: at 24
        // px reach and 40 px padding it is max(24, 20 + 12) = 32 px.
        float bestDistance = Math.max(lineTouchDistance, piecePadding / 2f + lineTouchDistance / 2f);
        for (PuzzleLayout.Line line : lines) {
            float d = line.distanceTo(x, y);
            // The limit shrinks to each match, so the nearest line within reach wins; on a tie the
            // later line is taken.
            if (d <= bestDistance) {
                bestDistance = d;
                best = line;
            }
        }
        return best;
    }

    private PuzzleLayout.Line findLine(PuzzleLayout.Node node) {
        for (PuzzleLayout.Line line : lines) {
            if (line.node == node) {
                return line;
            }
        }
        return null;
    }

    private static float spacing(MotionEvent event) {
        // Uses only the first two pointers, however many are down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * After a drag or zoom the picture moves back, animated, until it covers its area again:
     * too small a picture goes back to the centre-crop fit, too large a zoom is reduced, and a
     * picture moved off an edge slides back.
     */
    private void springBack(final PuzzlePiece piece) {
        if (piece == null || !piece.hasBitmap()) {
            return;
        }
        PuzzleLayout.Area area = areaOf(piece);
        if (area == null) {
            return;
        }
        RectF rect = area.bounds;
        float[] values = new float[9];
        piece.matrix.getValues(values);
        // The matrices built here hold only scale and translation, so MSCALE_X is the uniform
        // scale.
        float scale = values[Matrix.MSCALE_X];
        float cover = piece.coverScale(rect);
        final Matrix target = new Matrix(piece.matrix);
        // Example: a 600 x 600 bitmap in a 300 x 200 area has cover max(0.5, 0.33) = 0.5; a scale
        // below 0.5 goes back to the centre-crop fit, and above 2.0 it is cut back to 2.0.
        if (scale < cover) {
            piece.centreCrop(rect, target);
        } else {
            if (scale > cover * MAX_ZOOM) {
                float f = cover * MAX_ZOOM / scale;
                // Scaling about the area's centre keeps the part of the picture in the middle of
                // the area in place.
                target.postScale(f, f, rect.centerX(), rect.centerY());
            }
            RectF mapped = piece.mappedBounds(target);
            float dx = 0, dy = 0;
            // Since the scale is at least cover, the picture is at least as large as the area on
            // each axis, so at most one side per axis can fall inside it; e.g. mapped.left 30
            // against rect.left 0 gives dx = -30.
            if (mapped.left > rect.left) {
                dx = rect.left - mapped.left;
            } else if (mapped.right < rect.right) {
                dx = rect.right - mapped.right;
            }
            if (mapped.top > rect.top) {
                dy = rect.top - mapped.top;
            } else if (mapped.bottom < rect.bottom) {
                dy = rect.bottom - mapped.bottom;
            }
            target.postTranslate(dx, dy);
        }
        animateTo(piece, target);
    }

    private void animateTo(final PuzzlePiece piece, Matrix target) {
        cancelAnimation();
        // A zero or negative duration jumps straight to the target.
        if (animateDuration <= 0) {
            piece.matrix.set(target);
            invalidate();
            return;
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        final float[] now = new float[9];
        piece.matrix.getValues(from);
        target.getValues(to);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animateDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    // Each of the nine matrix values is interpolated linearly; with only scale and
                    // translation in both matrices, every step is still a plain scale and move.
                    now[i] = from[i] + (to[i] - from[i]) * t;
                }
                piece.matrix.setValues(now);
                invalidate();
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Cancelling leaves the matrix at its last animated value; the update listener makes
            // no further changes.
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Clears all gesture state without touching the selection or the pieces' matrices.
     */
    private void endGesture() {
        removeCallbacks(longPress);
        cancelAnimation();
        mode = MODE_NONE;
        activeLine = null;
        swapTarget = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the pending long press and any animation so neither runs after the view leaves the
        // window.
        endGesture();
        super.onDetachedFromWindow();
    }
}
