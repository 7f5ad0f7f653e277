package me.myfont.note.view.puzzlelayout.template;

import me.myfont.note.view.puzzle.PuzzleLayout;

/**
 * A template layout kind. It carries a type number that the layout list reports when the layout
 * is picked.
 */
public abstract class TemplatePuzzleLayout extends PuzzleLayout {

    private final int type;

    protected TemplatePuzzleLayout(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
