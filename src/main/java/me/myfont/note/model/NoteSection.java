/*
 * A serializable holder of one section's content and style. Which fields matter depends on
 * contentType, so a reader checks it first. Picture fields apply to a content block with imageUrl
 * set, and text and style fields apply to a text block. The style flags are kept as ints rather
 * than booleans.
 */
package me.myfont.note.model;

import java.io.Serializable;

/**
 * One section of a saved note as the server stores it (the note's detailsList).
 * contentType: 1 = a content block (a picture when imageUrl is set, otherwise text),
 * 2 = the signature (status 1 on, 0 off), 3 = an empty placeholder text.
 * The style flags isBold, isItalic and isUnderline are 0 or 1.
 */
public class NoteSection implements Serializable {

    private static final long serialVersionUID = -6601905328447622583L;

    private int contentType;
    /**
     * Read for the signature section (contentType 2); other section types do not use it.
     */
    private int status;
    private String imageUrl;
    /**
     * imageWidth, imageHeight and imageZoom describe the picture of a contentType 1 section whose
     * imageUrl is set.
     */
    private int imageWidth;
    private int imageHeight;
    private float imageZoom;
    private String textInfo;
    private String fontId;
    private String textColor;
    /** Sent as twice the editor's size. */
    private float fontSize;
    private int alignType;
    /**
     * Stored as ints so the server receives 1 or 0; nothing here rejects other values.
     */
    private int isBold;
    private int isItalic;
    private int isUnderline;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public float getImageZoom() {
        return imageZoom;
    }

    public void setImageZoom(float imageZoom) {
        this.imageZoom = imageZoom;
    }

    public String getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(String textInfo) {
        this.textInfo = textInfo;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Returns the stored, doubled value: an editor size of 16 comes back as 32, so a caller halves
     * it to restore the editor's size.
     */
    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getAlignType() {
        return alignType;
    }

    public void setAlignType(int alignType) {
        this.alignType = alignType;
    }

    public int getIsBold() {
        return isBold;
    }

    public void setIsBold(int isBold) {
        this.isBold = isBold;
    }

    public int getIsItalic() {
        return isItalic;
    }

    public void setIsItalic(int isItalic) {
        this.isItalic = isItalic;
    }

    public int getIsUnderline() {
        return isUnderline;
    }

    public void setIsUnderline(int isUnderline) {
        this.isUnderline = isUnderline;
    }
}
