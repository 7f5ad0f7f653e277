package me.myfont.note.model;

import java.io.Serializable;

/**
 * A picture or background channel (a category or label group) shown as a tab.
 */
public class CategoryChannel implements Serializable {

    private static final long serialVersionUID = 6204384622356811577L;

    private int categoryId;
    private String categoryName;
    /** True for the note-background channel, whose backgrounds come from the note label groups. */
    private boolean notepaper;
    private boolean selected;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isNotepaper() {
        return notepaper;
    }

    public void setNotepaper(boolean notepaper) {
        this.notepaper = notepaper;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "CategoryChannel{" +
                "categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", notepaper=" + notepaper +
                ", selected=" + selected +
                '}';
    }
}
