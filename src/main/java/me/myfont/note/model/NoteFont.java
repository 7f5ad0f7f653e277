/*
 * Serializable description of a font used in diaries: id, name, preview picture link, TTF file
 * size and link, a version id kept as a String, and a creation time kept as a long. All members
 * are plain accessors with no conversion or checks.
 */
package me.myfont.note.model;

import java.io.Serializable;

/**
 * 日记字体
 */
public class NoteFont implements Serializable {
    private static final long serialVersionUID = 1687606607190211536L;
    private String fontId;
    private String fontName;
    private String showPicUrl;
    /**
     * A long, so file sizes above Integer.MAX_VALUE still fit.
     */
    private long ttfSize;
    private String ttfUrl;
    private String versionId;
    /**
     * Stored as a raw long; this class neither formats nor checks it.
     */
    private long createDate;

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getShowPicUrl() {
        return showPicUrl;
    }

    public void setShowPicUrl(String showPicUrl) {
        this.showPicUrl = showPicUrl;
    }

    public long getTtfSize() {
        return ttfSize;
    }

    public void setTtfSize(long ttfSize) {
        this.ttfSize = ttfSize;
    }

    public String getTtfUrl() {
        return ttfUrl;
    }

    public void setTtfUrl(String ttfUrl) {
        this.ttfUrl = ttfUrl;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * ttfSize is printed inside single quotes like the String fields, even though it is a long, so
     * a size of 1024 appears as '1024'.
     */
    @Override
    public String toString() {
        return "NoteFont{" +
                "fontId='" + fontId + '\'' +
                ", fontName='" + fontName + '\'' +
                ", showPicUrl='" + showPicUrl + '\'' +
                ", ttfSize='" + ttfSize + '\'' +
                ", ttfUrl='" + ttfUrl + '\'' +
                ", versionId='" + versionId + '\'' +
                ", createDate=" + createDate +
                '}';
    }
}
