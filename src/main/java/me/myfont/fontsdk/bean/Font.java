/*
 * Holds one font's data as a flat bean. A few fields are public and read directly; the rest are
 * private behind getters and setters that store and return values unchanged. Nothing is checked or
 * derived, so each value is whatever the last setter or parser wrote, and unset strings and lists
 * stay null while numbers stay zero. Because the class is Serializable and carries a DownloadInfo,
 * that nested type must stay Serializable as well.
 */
package me.myfont.fontsdk.bean;

import java.io.Serializable;
import java.util.List;

import me.myfont.fontsdk.bean.download.DownloadInfo;

/**
 * A font as the SDK, its local records and the servers describe it. Field names are the JSON keys.
 */
public class Font implements Serializable {

    /**
     * Fixed at 1 so Java serialization still accepts stored instances after compatible field
     * changes; change it only when old serialized fonts should be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public and also behind getFontId and setFontId; both routes reach this one field, which
     * toString prints first.
     */
    public String fontId;
    /**
     * Has no accessor, so it can only be read and written directly; toString still includes it.
     */
    public String versionId;
    /**
     * Reachable only as a public field, and left out of toString.
     */
    public String md5;
    /**
     * This field and the three URL and path fields below it are public with no accessor except
     * sdkShowPicUrl, and none of them appear in toString.
     */
    public String fontTTFDownUrl;
    public String showPicUrl;
    public String sdkShowPicUrl;
    public String shareShortPath;
    /**
     * Shared with isLocal() and setLocal(); a reflective JSON mapper uses the field name isLocal,
     * not local.
     */
    public boolean isLocal;
    /**
     * The element type is Object, so a JSON mapper such as Gson fills these lists with generic
     * values, turning objects into maps rather than beans.
     */
    public List<Object> piclistbos;
    public List<Object> labelListBos;

    /**
     * Private fields are still read and written reflectively by a field-based JSON mapper, so
     * renaming one changes its JSON key.
     */
    private String fontName;
    private String fontExampl;
    private String id;
    private String shareType;
    private String appId;
    private String appName;
    private String fontLocalPath;
    private String fontDownloadUrl;
    private String shareUrl;
    private String fontTag;
    private String pinyin;
    /**
     * These ints read 0 when never set or absent from the JSON.
     */
    private int status;
    private int mark;
    private int from;
    /**
     * These longs read 0 when never set or absent from the JSON.
     */
    private long stopTime;
    private long authorizeDate;
    private long fileSize;
    private long fontSize;
    /**
     * Only a flag, unlike the int progress kept in DownloadInfo.
     */
    private boolean progress;
    private boolean selected;
    /**
     * Null until setDownloadInfo is called; toString does not print it.
     */
    private DownloadInfo downloadInfo;
    private List<String> fontLabelList;
    private String temp;
    private String templateType;

    /**
     * Leaves every field at its Java default; Gson can build instances through it.
     */
    public Font() {
    }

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

    public String getFontExampl() {
        return fontExampl;
    }

    public void setFontExampl(String fontExampl) {
        this.fontExampl = fontExampl;
    }

    public String getSdkShowPicUrl() {
        return sdkShowPicUrl;
    }

    public void setSdkShowPicUrl(String sdkShowPicUrl) {
        this.sdkShowPicUrl = sdkShowPicUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getFontLocalPath() {
        return fontLocalPath;
    }

    public void setFontLocalPath(String fontLocalPath) {
        this.fontLocalPath = fontLocalPath;
    }

    public String getFontDownloadUrl() {
        return fontDownloadUrl;
    }

    public void setFontDownloadUrl(String fontDownloadUrl) {
        this.fontDownloadUrl = fontDownloadUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getFontTag() {
        return fontTag;
    }

    public void setFontTag(String fontTag) {
        this.fontTag = fontTag;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public long getAuthorizeDate() {
        return authorizeDate;
    }

    public void setAuthorizeDate(long authorizeDate) {
        this.authorizeDate = authorizeDate;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFontSize() {
        return fontSize;
    }

    public void setFontSize(long fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        this.isLocal = local;
    }

    public boolean isProgress() {
        return progress;
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public List<String> getFontLabelList() {
        return fontLabelList;
    }

    public void setFontLabelList(List<String> fontLabelList) {
        this.fontLabelList = fontLabelList;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    @Override
    public String toString() {
        // Prints only identity, name, local state, path, download URL, size, mark and from; the
        // URLs for pictures and sharing are omitted.
        return "Font{fontId=" + fontId + ", versionId=" + versionId + ", fontName=" + fontName
                + ", isLocal=" + isLocal + ", fontLocalPath=" + fontLocalPath
                + ", fontDownloadUrl=" + fontDownloadUrl + ", fileSize=" + fileSize + ", mark=" + mark
                + ", from=" + from + "}";
    }
}
