/*
 * Serializable row model for a font list. The row kind in type is fixed at construction and is one
 * of ITEM, SECTION, or a state row such as LOCAL, NODATA, NODATALOAD or CHANGE. A row can hold a
 * store Font, its download progress and fontState, a section name for headers, selection and
 * network flags, and a background value. A second set of constants (NETWORK, NOLOGIN, LOADING,
 * WAITING, NORCDATA) reuses the numbers 1 to 5 of the row kinds, so a bare number only has meaning
 * within its own set.
 */
package me.myfont.note.model;

import java.io.Serializable;

import me.myfont.fontsdk.bean.Font;

public class NoteFontItem implements Serializable {
    private static final long serialVersionUID = 6559300601585741703L;

    /**
     * type is final, so a row's kind cannot change after construction; turning a row into another
     * kind means building a new instance.
     */
    public NoteFontItem(int type) {
        this.type = type;
    }

    public static final int ITEM = 0;//条目
    public static final int SECTION = 1;//区分
    public static final int LOCAL = 2;//默认无列表
    public static final int NODATA = 3;//无数据
    public static final int NODATALOAD = 4;//数据正在加载
    public static final int CHANGE = 5;//切换为下载状态
    /**
     * Shares its value 2 with LOCAL, just as NETWORK shares 1 with SECTION, LOADING 3 with NODATA,
     * WAITING 4 with NODATALOAD and NORCDATA 5 with CHANGE. A comparison that mixes the two sets
     * matches the wrong meaning.
     */
    public static final int NOLOGIN=2;//未登录
    public static final int NETWORK=1;//有网络
    public static final int LOADING=3;//加载中
    public static final int WAITING=4;//等待
    public static final int NORCDATA=5;//没有推荐数据
    public static final String FONT_IMPORT_PREFIX = "import_font_";

    /**
     * Starts at 1, which the trailing note marks as the local selection.
     */
    private int fontSelect = 1; //本地选中
    private String sectionName;//区分类型名称
    public final int type;//条目类型（0条目；1区分）
    private Font font;
    /**
     * Starts at -1 and stays there until setProgress is called.
     */
    private int progress = -1;
    /**
     * Per the trailing note, 0 to 3 cover downloaded, not downloaded, downloading and waiting; it
     * defaults to 0.
     */
    private int fontState;//0下载 1未下载  2下载中 3等待下载中

    private boolean isNoNetwork;//网络连接否
    private boolean isSelected;//是否被选择
    /**
     * Starts at -1 until set, the same starting value as the field of this name in FontRecommend.
     */
    private int localBgResId = -1;

    public int getFontState() {
        return fontState;
    }

    public void setFontState(int fontState) {
        this.fontState = fontState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getFontSelect() {
        return fontSelect;
    }

    public void setFontSelect(int fontSelect) {
        this.fontSelect = fontSelect;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getLocalBgResId() {
        return localBgResId;
    }

    public void setLocalBgResId(int localBgResId) {
        this.localBgResId = localBgResId;
    }

    public boolean isNoNetwork() {
        return isNoNetwork;
    }

    public void setNoNetwork(boolean isNoNetwork) {
        this.isNoNetwork = isNoNetwork;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "NoteFontItem{" +
                "fontSelect=" + fontSelect +
                ", sectionName='" + sectionName + '\'' +
                ", type=" + type +
                ", font=" + font +
                ", progress=" + progress +
                ", fontState=" + fontState +
                ", isNoNetwork=" + isNoNetwork +
                ", isSelected=" + isSelected +
                ", localBgResId=" + localBgResId +
                '}';
    }
}
