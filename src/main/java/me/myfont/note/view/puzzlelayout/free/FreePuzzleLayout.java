package me.myfont.note.view.puzzlelayout.free;

import me.myfont.note.view.puzzle.PuzzleLayout;

/**
 * A free-form layout kind. It carries a type number that the layout list reports when the layout
 * is picked.
 */
public abstract class FreePuzzleLayout extends PuzzleLayout {

    private final int type;

    protected FreePuzzleLayout(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
