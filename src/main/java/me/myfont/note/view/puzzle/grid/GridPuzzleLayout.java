package me.myfont.note.view.puzzle.grid;

import me.myfont.note.view.puzzle.PuzzleLayout;

/**
 * A layout whose areas are rectangles: every line is straight, horizontal or vertical.
 */
public abstract class GridPuzzleLayout extends PuzzleLayout {

    /** Rows (or columns) sized by the weights (null: equal), row i cut into counts[i] equal parts. */
    protected void cutGrid(int areaIndex, int[] counts, float[] weights, boolean columns) {
        cutRows(areaIndex, counts, weights, columns, 0f);
    }
}
