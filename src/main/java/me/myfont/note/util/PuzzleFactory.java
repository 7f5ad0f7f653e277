/*
 * Builds photo-collage layouts. createPuzzle turns a group and index pair into one concrete layout
 * class. getAllPuzzles and getPuzzlesBySize gather whole sets of layouts from GridPuzzleSet and
 * PuzzleLayoutFactory. In every returned list the grid layouts come first and the shape layouts
 * follow. The class keeps no mutable state, and its private constructor stops instances from being
 * made, so callers use only the static methods.
 */
package me.myfont.note.util;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.view.layout.grid.GridPuzzleDefault;
import me.myfont.note.view.layout.grid.GridPuzzleSet;
import me.myfont.note.view.layout.grid.GridPuzzleType2;
import me.myfont.note.view.layout.grid.GridPuzzleType3;
import me.myfont.note.view.layout.shape.PuzzleLayoutFactory;
import me.myfont.note.view.layout.shape.ShapePuzzle2;
import me.myfont.note.view.layout.shape.ShapePuzzle3;
import me.myfont.note.view.layout.shape.ShapePuzzle4;
import me.myfont.note.view.layout.shape.ShapePuzzle5;
import me.myfont.note.view.layout.shape.ShapePuzzle6;
import me.myfont.note.view.layout.shape.ShapePuzzle7;
import me.myfont.note.view.layout.shape.ShapePuzzle8;
import me.myfont.note.view.layout.shape.ShapePuzzle9;
import me.myfont.note.view.layout.shape.ShapePuzzleDefault;
import me.myfont.note.view.puzzle.PuzzleLayout;

public class PuzzleFactory {

    private PuzzleFactory() {
    }

    private static final String TAG = "PuzzleUtils";


    /**
     * Group 0 picks a grid layout and any other group value, negative ones included, picks a shape
     * layout. An index outside a group's known cases falls back to that group's default. For
     * example, group 0 with index 5 gives GridPuzzleDefault(count), and group 2 with index 9 gives
     * ShapePuzzle9(count). The count is passed to the chosen constructor unchanged.
     */
    public static PuzzleLayout createPuzzle(int group, int index, int count) {
        if (group == 0) {
            switch (index) {
                case 1:
                    return new GridPuzzleDefault(count);
                case 2:
                    return new GridPuzzleType2(count);
                case 3:
                    return new GridPuzzleType3(count);
                default:
                    return new GridPuzzleDefault(count);
            }
        } else {
            switch (index) {
                case 1:
                    return new ShapePuzzleDefault(count);
                case 2:
                    return new ShapePuzzle2(count);
                case 3:
                    return new ShapePuzzle3(count);
                case 4:
                    return new ShapePuzzle4(count);
                case 5:
                    return new ShapePuzzle5(count);
                case 6:
                    return new ShapePuzzle6(count);
                case 7:
                    return new ShapePuzzle7(count);
                case 8:
                    return new ShapePuzzle8(count);
                case 9:
                    return new ShapePuzzle9(count);
                default:
                    return new ShapePuzzleDefault(count);
            }
        }
    }

    /**
     * 获取所有的排版
     */
    public static List<PuzzleLayout> getAllPuzzles() {
        // Grid layouts are added only for 2 and 3 photos, while shape layouts are added for every
        // count from 2 to 9. The list therefore holds grid-2, grid-3, then shape-2 through
        // shape-9, in that order.
        List<PuzzleLayout> layouts = new ArrayList<>();
        layouts.addAll(GridPuzzleSet.getLayouts(2));
        layouts.addAll(GridPuzzleSet.getLayouts(3));
        layouts.addAll(PuzzleLayoutFactory.getLayouts(2));
        layouts.addAll(PuzzleLayoutFactory.getLayouts(3));
        layouts.addAll(PuzzleLayoutFactory.getLayouts(4));
        layouts.addAll(PuzzleLayoutFactory.getLayouts(5));
        layouts.addAll(PuzzleLayoutFactory.getLayouts(6));
        layouts.addAll(PuzzleLayoutFactory.getLayouts(7));
        layouts.addAll(PuzzleLayoutFactory.getLayouts(8));
        layouts.addAll(PuzzleLayoutFactory.getLayouts(9));
        return layouts;
    }

    /**
     * 根据图片数量，获取特定数量的拼图
     */
    public static List<PuzzleLayout> getPuzzlesBySize(int photoCount) {
        // The result holds the grid layouts for the count and then the shape layouts for the same
        // count. How many come back, possibly none, depends entirely on what the two sources
        // return for that count.
        List<PuzzleLayout> layouts = new ArrayList<>();
        layouts.addAll(GridPuzzleSet.getLayouts(photoCount));
        layouts.addAll(PuzzleLayoutFactory.getLayouts(photoCount));
        return layouts;
    }

}
