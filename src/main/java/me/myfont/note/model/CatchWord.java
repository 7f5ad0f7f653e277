/*
 * A plain holder of a phrase and its selected flag; the class itself does not limit how many
 * phrases are selected.
 */
package me.myfont.note.model;

/**
 * One catch-phrase offered in the text editor's list.
 */
public class CatchWord {

    private String word;
    private boolean selected;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
