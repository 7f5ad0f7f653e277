package me.myfont.note.model;

import me.myfont.fontsdk.bean.Font;

/**
 * One row of the font manager: a font, where it comes from, and its edit and selection state.
 * type: 1 = a font from the store cache, 2 = one of my fonts stored locally, 3 = an imported font.
 */
public class FontManageInfo {

    private Font font;
    private int type;
    private boolean edit;
    private boolean selected;

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
