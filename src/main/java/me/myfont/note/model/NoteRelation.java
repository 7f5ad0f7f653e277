/*
 * Serializable link from a note to its background: a background id, a background label id and the
 * background's link.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class NoteRelation implements Serializable {
    private static final long serialVersionUID = -8651060206780764264L;
    /**
     * Both ids are ints that default to 0, and bgUrl stays null until setBgUrl is called.
     */
    private int noteBgId;
    private int bgLabelId;
    private String bgUrl;
    public int getNoteBgId() {
        return noteBgId;
    }
    public void setNoteBgId(int noteBgId) {
        this.noteBgId = noteBgId;
    }
    public int getBgLabelId() {
        return bgLabelId;
    }
    public void setBgLabelId(int bgLabelId) {
        this.bgLabelId = bgLabelId;
    }
    public String getBgUrl() {
        return bgUrl;
    }
    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    @Override
    public String toString() {
        return "NoteRelation{" +
                "noteBgId=" + noteBgId +
                ", bgLabelId=" + bgLabelId +
                ", bgUrl='" + bgUrl + '\'' +
                '}';
    }
}
