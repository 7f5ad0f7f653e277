/*
 * Sizes the puzzle view from its two measure specs to one edge length and reports that length as
 * both width and height, so the drawing it inherits always gets a square area.
 */
package me.myfont.note.view.puzzle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link PuzzleView} that is always square: the smaller of the sizes it is offered.
 */
public class SquarePuzzleView extends PuzzleView {

    public SquarePuzzleView(Context context) {
        super(context);
    }

    public SquarePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquarePuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // Only a constrained side limits the edge, and AT_MOST counts the same as EXACTLY: width
        // EXACTLY 1080 with height AT_MOST 1500 gives 1080, while an UNSPECIFIED width takes the
        // height as it stands.
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            size = Math.max(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        setMeasuredDimension(size, size);
    }
}
