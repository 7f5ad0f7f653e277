package me.myfont.note.model;

import java.io.Serializable;

/**
 * A recommended font shown with a bundled preview picture before it is downloaded.
 * type 1 marks a font that can be used as a mould (shown with a tag).
 */
public class TempFont implements Serializable {

    private static final long serialVersionUID = -3170465920470116525L;

    private String fontId;
    private String fontName;
    /** Resource id of the bundled preview picture. */
    private int res;
    private int type;
    private boolean select;

    public TempFont(String fontId, String fontName, int res, int type) {
        this.fontId = fontId;
        this.fontName = fontName;
        this.res = res;
        this.type = type;
    }

    public String getFontId() {
        return fontId;
    }

    public String getFontName() {
        return fontName;
    }

    public int getRes() {
        return res;
    }

    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "TempFont{" +
                "fontId='" + fontId + '\'' +
                ", fontName='" + fontName + '\'' +
                ", type=" + type +
                ", select=" + select +
                '}';
    }
}
