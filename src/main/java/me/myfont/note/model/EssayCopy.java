/*
 * Holds one section of an essay as a serializable bean: its text or url content, text style, image
 * size, position and flags. Article.isEditChange compares two instances through isCopyChanged,
 * using the section types, content and url for every section and the style fields only for section
 * type 2. The bound View is transient, so it is never serialized and is null after an instance is
 * read back.
 */
package me.myfont.note.model;

import android.view.View;

import java.io.Serializable;

/**
 * 文章内容的实体对象
 */
public class EssayCopy implements Serializable {
    /**
     * Values for alignType; the field's default of 0 equals TEXT_ALIGN_LEFT.
     */
    public static final int TEXT_ALIGN_LEFT = 0;    //居左
    public static final int TEXT_ALIGN_RIGHT = 1;    //居右
    public static final int TEXT_ALIGN_MIDDLE = 2; //居中
    /**
     * Fixed stream version; changing it stops EssayCopy data written earlier, including inside a
     * serialized Article, from reading back.
     */
    private static final long serialVersionUID = -1768658378444523346L;
    private String copyId;
    //内容公用
    private String copyInfo;
    private String copyUrl;
    private String copyThum;
    //当前内容所排列的位置
    private int copyPosition;
    //共用，当前字体大小
    private float fontSize = 18;
    //文字，颜色
    private String fontColor = "#666666";
    //文字，对齐方式
    private int alignType;
    //文字，是否是斜体字
    private int isItalic;
    //文字，是否是粗体
    private int isBold;
    //文字，是否是下划线
    private int isUnderline;
    //图片，宽
    private int imageWidth;
    //图片，高
    private int imageHeight;
    //默认的类型，即作品默认状态下的类型
    private int defaultSectionType;
    //内容类型
    private int sectionType;
    /**
     * Not consulted by Article's change check, so selecting a section alone never counts as an
     * edit.
     */
    private boolean isSelected;
    //是否为临时内容
    private boolean isTemp;

    //绑定的视图
    private transient View bindView;
    //字体大小，用离散值来存储
    private int fontSizeLevel;
    /**
     * Not compared by Article's change check, so a section whose only change is its fontId still
     * counts as unchanged.
     */
    private String fontId;
    //图片缩放比例
    private float imageZoom;

    /**
     * A new instance starts with fontSize 18, fontColor "#666666" and zero or null elsewhere, so
     * two fresh text sections compare equal in style.
     */
    public EssayCopy() {
    }

    public String getCopyId() {
        return copyId;
    }

    public void setCopyId(String copyId) {
        this.copyId = copyId;
    }

    public String getCopyInfo() {
        return copyInfo;
    }

    public void setCopyInfo(String copyInfo) {
        this.copyInfo = copyInfo;
    }

    public String getCopyUrl() {
        return copyUrl;
    }

    public void setCopyUrl(String copyUrl) {
        this.copyUrl = copyUrl;
    }

    public String getCopyThum() {
        return copyThum;
    }

    public void setCopyThum(String copyThum) {
        this.copyThum = copyThum;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public int getIsItalic() {
        return isItalic;
    }

    public void setIsItalic(int isItalic) {
        this.isItalic = isItalic;
    }

    public int getIsBold() {
        return isBold;
    }

    public void setIsBold(int isBold) {
        this.isBold = isBold;
    }

    public int getIsUnderline() {
        return isUnderline;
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

    public void setIsUnderline(int isUnderline) {
        this.isUnderline = isUnderline;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean temp) {
        isTemp = temp;
    }

    public int getCopyPosition() {
        return copyPosition;
    }

    public void setCopyPosition(int copyPosition) {
        this.copyPosition = copyPosition;
    }

    /**
     * For type 2 sections Article's change check compares this with exact float inequality, so 18
     * against 18.0001 counts as a change.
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

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public int getDefaultSectionType() {
        return defaultSectionType;
    }

    public void setDefaultSectionType(int defaultSectionType) {
        this.defaultSectionType = defaultSectionType;
    }

    public float getImageZoom() {
        return imageZoom;
    }

    public void setImageZoom(float imageZoom) {
        this.imageZoom = imageZoom;
    }

    public int getFontSizeLevel() {
        return fontSizeLevel;
    }

    public void setFontSizeLevel(int fontSizeLevel) {
        this.fontSizeLevel = fontSizeLevel;
    }

    /**
     * sectionType and defaultSectionType are both compared for every section, and a sectionType of
     * 2 turns on the style comparison.
     */
    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns null after deserialization, because bindView is transient, until setBindView is
     * called again.
     */
    public View getBindView() {
        return bindView;
    }

    public void setBindView(View bindView) {
        this.bindView = bindView;
    }

    /**
     * Includes bindView, so the output carries the view's own toString text, or null when no view
     * is bound.
     */
    @Override
    public String toString() {
        return "EssayCopy{" +
                "copyId='" + copyId + '\'' +
                ", copyInfo='" + copyInfo + '\'' +
                ", copyUrl='" + copyUrl + '\'' +
                ", copyThum='" + copyThum + '\'' +
                ", copyPosition=" + copyPosition +
                ", fontSize=" + fontSize +
                ", fontColor='" + fontColor + '\'' +
                ", alignType=" + alignType +
                ", isItalic=" + isItalic +
                ", isBold=" + isBold +
                ", isUnderline=" + isUnderline +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", defaultSectionType=" + defaultSectionType +
                ", sectionType=" + sectionType +
                ", isSelected=" + isSelected +
                ", isTemp=" + isTemp +
                ", bindView=" + bindView +
                ", fontSizeLevel=" + fontSizeLevel +
                ", fontId='" + fontId + '\'' +
                ", imageZoom=" + imageZoom +
                '}';
    }
}
