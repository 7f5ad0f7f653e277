package me.myfont.note.view.puzzle.slant;

import me.myfont.note.view.puzzle.PuzzleLayout;

/**
 * A layout whose lines are slanted, so its areas are general four-sided shapes.
 */
public abstract class SlantPuzzleLayout extends PuzzleLayout {

    /** How far each line tilts, as a share of the smaller part it cuts off. */
    protected static final float DEFAULT_SLANT = 0.2f;

    /** Rows (or columns) sized by the weights (null: equal), row i cut into counts[i] parts, all lines slanted. */
    protected void cutSlant(int areaIndex, int[] counts, float[] weights, boolean columns) {
        cutRows(areaIndex, counts, weights, columns, DEFAULT_SLANT);
    }
}
