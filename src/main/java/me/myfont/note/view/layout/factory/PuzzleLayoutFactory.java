/*
 * Builds the layout list for a picture count. Counts 1 to 6 have hand-written lists; any other
 * count gets a short generated one. Each entry is a small Grid or Slant subclass that keeps its
 * row counts, weights and orientation. It hands them to the inherited cutGrid or cutSlant when
 * PuzzleLayout first builds it. In every list, each counts array adds up to the requested count.
 */
package me.myfont.note.view.layout.factory;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.view.puzzle.PuzzleLayout;
import me.myfont.note.view.puzzle.grid.GridPuzzleLayout;
import me.myfont.note.view.puzzle.slant.SlantPuzzleLayout;

/**
 * The collage layouts offered for a number of pictures: straight grids first, then slanted ones.
 * Layouts keep the lines the user drags, so every call returns new objects. The first layout is
 * the default one.
 */
public class PuzzleLayoutFactory {

    /**
     * The class is used only through its static methods, so it has no instances.
     */
    private PuzzleLayoutFactory() {
    }

    public static List<PuzzleLayout> getPuzzleLayouts(int count) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        // Entries keep the order in which they are added, so the first add in each case is the
        // default layout.
        switch (count) {
            case 1:
                // One picture has a single layout: one row holding one area.
                layouts.add(new Grid(new int[]{1}, null, false));
                break;
            case 2:
                layouts.add(new Grid(new int[]{2}, null, false));
                layouts.add(new Grid(new int[]{1, 1}, null, false));
                // The weighted {1, 1} layout appears once as rows and once as columns.
                layouts.add(new Grid(new int[]{1, 1}, new float[]{2, 1}, false));
                layouts.add(new Grid(new int[]{1, 1}, new float[]{2, 1}, true));
                layouts.add(new Slant(new int[]{1, 1}, null, true));
                layouts.add(new Slant(new int[]{1, 1}, null, false));
                break;
            case 3:
                layouts.add(new Grid(new int[]{1, 2}, null, false));
                layouts.add(new Grid(new int[]{2, 1}, null, false));
                layouts.add(new Grid(new int[]{1, 2}, null, true));
                layouts.add(new Grid(new int[]{2, 1}, null, true));
                layouts.add(new Grid(new int[]{3}, null, false));
                layouts.add(new Grid(new int[]{1, 1, 1}, null, false));
                layouts.add(new Slant(new int[]{1, 2}, null, false));
                layouts.add(new Slant(new int[]{1, 2}, null, true));
                layouts.add(new Slant(new int[]{1, 1, 1}, null, true));
                break;
            case 4:
                layouts.add(new Grid(new int[]{2, 2}, null, false));
                layouts.add(new Grid(new int[]{1, 3}, new float[]{2, 1}, false));
                layouts.add(new Grid(new int[]{1, 3}, new float[]{2, 1}, true));
                layouts.add(new Grid(new int[]{3, 1}, new float[]{1, 2}, false));
                layouts.add(new Grid(new int[]{1, 2, 1}, null, false));
                layouts.add(new Grid(new int[]{1, 1, 1, 1}, null, false));
                layouts.add(new Slant(new int[]{2, 2}, null, false));
                layouts.add(new Slant(new int[]{1, 3}, null, true));
                layouts.add(new Slant(new int[]{1, 2, 1}, null, false));
                break;
            case 5:
                layouts.add(new Grid(new int[]{2, 3}, null, false));
                layouts.add(new Grid(new int[]{3, 2}, null, false));
                layouts.add(new Grid(new int[]{2, 3}, null, true));
                layouts.add(new Grid(new int[]{1, 4}, new float[]{2, 1}, false));
                layouts.add(new Grid(new int[]{2, 1, 2}, null, false));
                layouts.add(new Grid(new int[]{2, 1, 2}, null, true));
                layouts.add(new Slant(new int[]{2, 3}, null, false));
                layouts.add(new Slant(new int[]{2, 1, 2}, null, true));
                layouts.add(new Slant(new int[]{1, 2, 2}, null, false));
                break;
            case 6:
                layouts.add(new Grid(new int[]{3, 3}, null, false));
                layouts.add(new Grid(new int[]{2, 2, 2}, null, false));
                layouts.add(new Grid(new int[]{1, 2, 3}, null, false));
                layouts.add(new Grid(new int[]{3, 3}, null, true));
                layouts.add(new Grid(new int[]{1, 2, 3}, null, true));
                layouts.add(new Grid(new int[]{1, 5}, new float[]{2, 1}, false));
                layouts.add(new Slant(new int[]{3, 3}, null, false));
                layouts.add(new Slant(new int[]{2, 2, 2}, null, true));
                layouts.add(new Slant(new int[]{2, 2, 2}, null, false));
                break;
            default:
                // Counts of 0 or less become 1, so the list is never empty; counts from 7 up get
                // the generated layouts.
                addGeneral(layouts, Math.max(1, count));
                break;
        }
        return layouts;
    }

    /** Any count: nearly square grids by rows and by columns, and a slanted one. */
    private static void addGeneral(List<PuzzleLayout> layouts, int count) {
        // For count 7, {2, 2, 3} gives a row grid, a column grid and a slanted layout.
        int[] counts = spread(count);
        layouts.add(new Grid(counts, null, false));
        // Only a single-row spread stops at the one grid. Here that happens only for count 1,
        // which comes from a requested count of 0 or less.
        if (counts.length > 1) {
            layouts.add(new Grid(counts, null, true));
            // The slanted layout is given the same counts array as both grids.
            layouts.add(new Slant(counts, null, false));
        }
    }

    /** count pictures in about sqrt(count) rows, the fuller rows last. For example 7 gives {2, 2, 3}. */
    private static int[] spread(int count) {
        // Rows are the rounded square root: 7 and 10 give 3 (2.65 and 3.16), and 13 gives 4
        // (3.61).
        int rows = (int) Math.round(Math.sqrt(count));
        int[] counts = new int[rows];
        for (int i = 0; i < rows; i++) {
            // The last count % rows rows each take one extra picture, so the counts always sum to
            // count. For 10: 3 rows of 10 / 3 = 3 with remainder 1, so only the last row gets 4,
            // giving {3, 3, 4}.
            counts[i] = count / rows + ((rows - 1 - i) < count % rows ? 1 : 0);
        }
        return counts;
    }

    /** Rows (or columns) of straight areas; row i holds counts[i] pictures. */
    private static final class Grid extends GridPuzzleLayout {
        /**
         * The arrays are kept as given, not copied; addGeneral hands one counts array to all three
         * of its layouts.
         */
        private final int[] counts;
        private final float[] weights;
        private final boolean columns;

        Grid(int[] counts, float[] weights, boolean columns) {
            this.counts = counts;
            this.weights = weights;
            this.columns = columns;
        }

        @Override
        protected void build() {
            // Before any cut, area 0 is the only area and covers the whole layout, so the grid is
            // cut from there.
            cutGrid(0, counts, weights, columns);
        }
    }

    /** Rows (or columns) of slanted areas; row i holds counts[i] pictures. */
    private static final class Slant extends SlantPuzzleLayout {
        private final int[] counts;
        private final float[] weights;
        private final boolean columns;

        Slant(int[] counts, float[] weights, boolean columns) {
            this.counts = counts;
            this.weights = weights;
            this.columns = columns;
        }

        @Override
        protected void build() {
            // Starts from area 0 like Grid, with slanted cuts.
            cutSlant(0, counts, weights, columns);
        }
    }
}
