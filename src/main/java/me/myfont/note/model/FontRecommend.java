/*
 * Serializable entry for a recommended font, which comes either from local fonts or from the font
 * store. It holds both a store Font and a local TempFont reference, and type records which source
 * the entry belongs to. It also carries a selection flag and a background value.
 */
package me.myfont.note.model;

import java.io.Serializable;

import me.myfont.fontsdk.bean.Font;

/**
 * 字体推荐
 */
public class FontRecommend implements Serializable {
    private static final long serialVersionUID = 1707498306311847469L;
    public static final int TYPE_LOCAL = 1;//本地
    public static final int TYPE_STORE = 2;//字体商店
    /**
     * Defaults to 0, which matches neither TYPE_LOCAL nor TYPE_STORE, until setType is called.
     */
    private int type;
    private Font storeFont;
    private TempFont localFont;
    private boolean isSelected;
    /**
     * Starts at -1 and keeps that value until setLocalBgResId is called.
     */
    private int localBgResId = -1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Font getStoreFont() {
        return storeFont;
    }

    public void setStoreFont(Font storeFont) {
        this.storeFont = storeFont;
    }

    public TempFont getLocalFont() {
        return localFont;
    }

    public void setLocalFont(TempFont localFont) {
        this.localFont = localFont;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getLocalBgResId() {
        return localBgResId;
    }

    public void setLocalBgResId(int localBgResId) {
        this.localBgResId = localBgResId;
    }

    @Override
    public String toString() {
        return "FontRecommend{" +
                "type=" + type +
                ", storeFont=" + storeFont +
                ", localFont=" + localFont +
                ", localBgResId=" + localBgResId +
                ", isSelected=" + isSelected +
                '}';
    }
}
