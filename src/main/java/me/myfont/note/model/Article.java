/*
 * Holds one essay's data as a serializable bean and adds static helpers that decide whether an
 * edit changed it and that tidy text for display. isEditChange compares two Article instances by
 * their paper background, their EssayCopy section lists in index order, and their signature
 * section. It hands each section pair to isCopyChanged and each string pair to stringEquals, so
 * null and empty strings count as equal. getCopyInfo and getLabelName do not return the stored
 * fields as they are: they pass them through shortIntroduction and firstLabel, while the setters
 * and toString use the raw values.
 */
package me.myfont.note.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import me.myfont.note.util.Logger;

/**
 * Implements Serializable, so the non-null objects it holds (EssayCopy, LongTemplate, ArticlePage,
 * TemplateBg and the label groups) are written with it and must also be serializable, or writing
 * fails.
 */
public class Article implements Serializable {
    public static final String TYPE_SINGLE = "LE";
    public static final String TYPE_MULTI = "PE";
    /**
     * Fixed stream version; changing it makes Article data serialized earlier fail to read back
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -3424792210917039786L;
    private String essayId;
    private String manuscriptId;
    private String essayType;
    private String templateType;
    private String templateClass;
    private int templateId;
    private int essayHbId;
    private int titleId;
    private String titleLink;
    private String essayUrl;
    private String essayHomeUrl;
    private String essayBackUrl;
    private String previewBgThumb;
    private String essayTitle;
    private String copyInfo;
    private String labelName;
    private String picture;
    private String nick;
    private String userId;
    private String musicLink;
    private String musicName;
    private float musicSize;
    private String musicId;
    private String fontId;
    private String fontUrl;
    private String h5Link;
    private int browseCount;
    private int admireCount;
    private int collectCount;
    private int spreadCount;
    private int isCollect;
    private int isAdmire;
    private int isPublic;
    private int version;
    private long createDate;
    private long essayReleaseTime;
    private long updateDate;
    private int isTg;
    private int isSm;
    private ArrayList<EssayLabelGroup> labelGroupList;
    private ArrayList<EssayCopy> essayCopyList;
    private LongTemplate longTemplate;
    private ArticlePage pageTemplate;
    private String screenshot;
    /**
     * Starts true for every newly constructed Article; only setNew changes it, and isEditChange
     * does not look at it.
     */
    private boolean isNew = true;
    /**
     * When this is false on both articles, isEditChange ignores sign entirely, even if the two
     * sign objects differ.
     */
    private boolean isSignEnabled;
    /**
     * Compared through isCopyChanged like an entry of essayCopyList, but held apart from that
     * list, so the section count check does not include it.
     */
    private EssayCopy sign;
    /**
     * isEditChange reads its category id, background id, url and color, so both articles it
     * compares need a non-null value here.
     */
    private TemplateBg notepaperBg;
    private String unId;
    private String noteUrl;
    private String noteListUrl;

    /**
     * 用于判断string的值是否一致，当两个值同时为空的时候也算一致
     *
     * @param source   源值
     * @param isDetect 目标值
     * @return 源是否和目标一致
     */
    public static boolean stringEquals(String source, String isDetect) {
        // Example: (null, "") gives true through the first branch and ("a", "a") true through the
        // second, while ("a", null) and (null, "a") give false; the emptiness guard on the second
        // branch keeps equals from being called on null.
        return (TextUtils.isEmpty(source) && TextUtils.isEmpty(isDetect)) ||
                (!TextUtils.isEmpty(source) && source.equals(isDetect));
    }

    /**
     * Returns true at the first difference it finds and false only when all checks pass, in the
     * order paper category, paper id, paper url, paper color, section count, each section pair by
     * index, then the signature. If either argument is null it answers true. Titles, music, fonts,
     * labels and the other fields are not compared, so editing only those reports no change.
     */
    public static boolean isEditChange(Article article, Article article1) {
        if (article != null && article1 != null) {
            TemplateBg originNotepaperBg = article.getNotepaperBg();    // 初始配置
            TemplateBg newNotepaperBg = article1.getNotepaperBg();    // 新的配置
            if (originNotepaperBg.getCategoryId() != newNotepaperBg.getCategoryId()) {
                // 判断当前纸张分类是否改变时
                Logger.error("editcheck", "isEditChange NotepaperBg.getCategoryId()");
                return true;
            } else if (!stringEquals(originNotepaperBg.getBgId(), newNotepaperBg.getBgId())) {
                // 判断当前纸张是否改变时
                Logger.error("editcheck", "isEditChange NotepaperBg.getBgId()");
                return true;
            } else if (!stringEquals(originNotepaperBg.getBgUrl(), newNotepaperBg.getBgUrl())) {
                // 判断纸张是否一样
                Logger.error("editcheck", "isEditChange NotepaperBg.getBgUrl()");
                return true;
            } else if (!stringEquals(originNotepaperBg.getColor(), newNotepaperBg.getColor())) {
                // 背景颜色不一样
                Logger.error("editcheck", "isEditChange NotepaperBg.getColor()");
                return true;
            }
            // Both section lists must be non-null here; sections are matched by position, so the
            // same sections in another order count as a change.
            ArrayList<EssayCopy> source = article.getEssayCopyList();
            ArrayList<EssayCopy> target = article1.getEssayCopyList();
            if (source.size() != target.size()) {
                Logger.error("editcheck", "isEditChange ArticleSections.size()");
                return true;
            } else {
                // Reached only when the sizes match, so target.get(index) stays in range; two
                // empty lists skip the loop and fall through to the signature check.
                for (int index = 0; index < source.size(); index++) {
                    EssayCopy sourceAs = source.get(index);
                    EssayCopy targetAs = target.get(index);
                    if (isCopyChanged(sourceAs, targetAs)) {
                        return true;
                    }
                }
            }
            // The signature counts only if at least one side enables it. Example: A enabled and B
            // disabled returns true without comparing sign contents, while both enabled returns
            // whatever isCopyChanged says about the two sign objects.
            if (article.isSignEnabled() || article1.isSignEnabled()) {
                if (article.isSignEnabled() != (article1.isSignEnabled())) {
                    return true;
                } else {
                    return isCopyChanged(article.getSign(), article1.getSign());
                }
            }
        } else {
            return true;
        }
        // Reached when nothing differed and neither article enables the signature.
        return false;
    }

    /**
     * Compares two sections field by field and logs under the editcheck tag before returning true
     * at the first mismatch. Both section types, the content text and the url are compared for
     * every section; font size, alignment, color, bold, italic and underline only for section type
     * 2. Image size, zoom, position, font size level, font id, thumbnail and copy id never take
     * part.
     */
    private static boolean isCopyChanged(EssayCopy sourceAs, EssayCopy targetAs) {
        if (sourceAs.getDefaultSectionType() != targetAs.getDefaultSectionType()) {
            Logger.error("editcheck", "isEditChange sourceAs getDefaultSectionType");
            return true;
        } else if (sourceAs.getSectionType() != targetAs.getSectionType()) {
            Logger.error("editcheck", "isEditChange sourceAs getDefaultSectionType");
            return true;
        } else if (!stringEquals(sourceAs.getCopyInfo(), targetAs.getCopyInfo())) {
            Logger.error("editcheck", "isEditChange sourceAs.getText()");
            return true;
        } else if (!stringEquals(sourceAs.getCopyUrl(), targetAs.getCopyUrl())) {
            Logger.error("editcheck", "isEditChange sourceAs.getCopyUrl()");
            return true;
        } else {
            // The section types already matched above, so testing only sourceAs decides for both;
            // here a fontSize of 18 against 18.5 is reported as a change by the plain float
            // comparison.
            if (sourceAs.getSectionType() == 2) {
                if (sourceAs.getFontSize() != targetAs.getFontSize()) {
                    Logger.error("editcheck", "isEditChange sourceAsTextProperty getTextSize");
                    return true;
                } else if (sourceAs.getAlignType() != targetAs.getAlignType()) {
                    Logger.error("editcheck", "isEditChange sourceAsTextProperty getTextAlign");
                    return true;
                } else if (!stringEquals(sourceAs.getFontColor(), targetAs.getFontColor())) {
                    Logger.error("editcheck", "isEditChange sourceAsTextProperty.getTextColorNew()");
                    return true;
                } else if (sourceAs.getIsBold() != targetAs.getIsBold()) {
                    Logger.error("editcheck", "isEditChange sourceAsTextProperty isTextBold");
                    return true;
                } else if (sourceAs.getIsItalic() != targetAs.getIsItalic()) {
                    Logger.error("editcheck", "isEditChange sourceAsTextProperty isTextItalic");
                    return true;
                } else if (sourceAs.getIsUnderline() != targetAs.getIsUnderline()) {
                    Logger.error("editcheck", "isEditChange sourceAsTextProperty isTextUnderLine");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示简介，去掉开头的空格，并把连续的空格和换行合并为一个空格
     */
    public static String shortIntroduction(String input) {
        // Returns null for null input; otherwise it builds a new string in one pass, with
        // lastSpase recording whether the last emitted character, or a dropped leading space, was
        // a space, so that repeats are skipped. Only ' ' and '\n' are treated as whitespace; tabs
        // and '\r' pass through unchanged.
        if (input != null) {
            StringBuilder sb = new StringBuilder();
            boolean lastSpase = false;
            for (int index = 0; index < input.length(); index++) {
                char item = input.charAt(index);
                // A space at index 0 is dropped but sets lastSpase, so the spaces and newlines
                // right after it are dropped too: "  a\n\n b" becomes "a b". A leading newline is
                // not dropped: "\nab" becomes " ab".
                if (index == 0 && item == ' ') {
                    lastSpase = true;
                } else if (item == '\n') {
                    if (lastSpase) {
                        continue;
                    } else {
                        // A newline is written as a single space, so a run mixing newlines and
                        // spaces, such as "a \n b", collapses to "a b".
                        sb.append(' ');
                        lastSpase = true;
                    }
                } else if (item == ' ') {
                    if (lastSpase) {
                        continue;
                    } else {
                        lastSpase = true;
                        sb.append(item);
                    }
                } else {
                    lastSpase = false;
                    sb.append(item);
                }
            }
            // Trailing whitespace is collapsed but not removed: "a \n" returns "a ".
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns the text before the first comma, or null for null or empty input. Example: "x,y"
     * gives "x", "x" gives "x", and ",y" gives an empty string.
     */
    private static String firstLabel(String input) {
        if (!TextUtils.isEmpty(input)) {
            String[] labels = input.split(",");
            // split drops trailing empty strings, so an input made only of commas, such as ",,",
            // yields a zero-length array and the method returns null.
            if (labels.length > 0) {
                return labels[0];
            }
        }
        return null;
    }

    public String getEssayId() {
        return essayId;
    }

    public void setEssayId(String essayId) {
        this.essayId = essayId;
    }

    public String getManuscriptId() {
        return manuscriptId;
    }

    public void setManuscriptId(String manuscriptId) {
        this.manuscriptId = manuscriptId;
    }

    public String getEssayType() {
        return essayType;
    }

    public void setEssayType(String essayType) {
        this.essayType = essayType;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getNoteListUrl() {
        return noteListUrl;
    }

    public void setNoteListUrl(String noteListUrl) {
        this.noteListUrl = noteListUrl;
    }

    public int getEssayHbId() {
        return essayHbId;
    }

    public void setEssayHbId(int essayHbId) {
        this.essayHbId = essayHbId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public String getTitleLink() {
        return titleLink;
    }

    public void setTitleLink(String titleLink) {
        this.titleLink = titleLink;
    }

    public String getEssayUrl() {
        return essayUrl;
    }

    public void setEssayUrl(String essayUrl) {
        this.essayUrl = essayUrl;
    }

    public String getEssayHomeUrl() {
        return essayHomeUrl;
    }

    public void setEssayHomeUrl(String essayHomeUrl) {
        this.essayHomeUrl = essayHomeUrl;
    }

    public String getNoteUrl() {
        return noteUrl;
    }

    public void setNoteUrl(String noteUrl) {
        this.noteUrl = noteUrl;
    }

    public String getEssayBackUrl() {
        return essayBackUrl;
    }

    public void setEssayBackUrl(String essayBackUrl) {
        this.essayBackUrl = essayBackUrl;
    }

    public String getPreviewBgThumb() {
        return previewBgThumb;
    }

    public void setPreviewBgThumb(String previewBgThumb) {
        this.previewBgThumb = previewBgThumb;
    }

    public String getEssayTitle() {
        return essayTitle;
    }

    public void setEssayTitle(String essayTitle) {
        this.essayTitle = essayTitle;
    }

    /**
     * Builds the collapsed form with shortIntroduction on each call rather than returning the
     * stored text; setCopyInfo and toString keep the raw value, so a value read here and set back
     * loses its line breaks and repeated spaces.
     */
    public String getCopyInfo() {
        return shortIntroduction(copyInfo);
    }

    public void setCopyInfo(String copyInfo) {
        this.copyInfo = copyInfo;
    }

    /**
     * Returns only the first comma-separated label via firstLabel, so a stored "a,b" reads back as
     * "a" while toString still shows "a,b".
     */
    public String getLabelName() {
        String labelName = firstLabel(this.labelName);
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public TemplateBg getNotepaperBg() {
        return notepaperBg;
    }

    public void setNotepaperBg(TemplateBg notepaperBg) {
        this.notepaperBg = notepaperBg;
    }

    public boolean isSignEnabled() {
        return isSignEnabled;
    }

    public void setSignEnabled(boolean signEnabled) {
        isSignEnabled = signEnabled;
    }

    public String getMusicLink() {
        return musicLink;
    }

    public void setMusicLink(String musicLink) {
        this.musicLink = musicLink;
    }

    public int getIsSm() {
        return isSm;
    }

    public void setIsSm(int isSm) {
        this.isSm = isSm;
    }

    public int getIsTg() {
        return isTg;
    }

    public void setIsTg(int isTg) {
        this.isTg = isTg;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public float getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(float musicSize) {
        this.musicSize = musicSize;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getUnId() {
        return unId;
    }

    public void setUnId(String unId) {
        this.unId = unId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public String getH5Link() {
        return h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public String getTemplateClass() {
        return templateClass;
    }

    public void setTemplateClass(String templateClass) {
        this.templateClass = templateClass;
    }

    public int getAdmireCount() {
        return admireCount;
    }

    public void setAdmireCount(int admireCount) {
        this.admireCount = admireCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getSpreadCount() {
        return spreadCount;
    }

    public void setSpreadCount(int spreadCount) {
        this.spreadCount = spreadCount;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsAdmire() {
        return isAdmire;
    }

    public void setIsAdmire(int isAdmire) {
        this.isAdmire = isAdmire;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getEssayReleaseTime() {
        return essayReleaseTime;
    }

    public void setEssayReleaseTime(long essayReleaseTime) {
        this.essayReleaseTime = essayReleaseTime;
    }

    public EssayCopy getSign() {
        return sign;
    }

    public void setSign(EssayCopy sign) {
        this.sign = sign;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public ArrayList<EssayLabelGroup> getLabelGroupList() {
        return labelGroupList;
    }

    public void setLabelGroupList(ArrayList<EssayLabelGroup> labelGroupList) {
        this.labelGroupList = labelGroupList;
    }

    /**
     * Returns the stored list itself; isEditChange reads its size and entries by index and needs
     * it non-null on both articles it compares.
     */
    public ArrayList<EssayCopy> getEssayCopyList() {
        return essayCopyList;
    }

    /**
     * Keeps the caller's list as is, so later changes to that list show up in this article.
     */
    public void setEssayCopyList(ArrayList<EssayCopy> sections) {
        this.essayCopyList = sections;
    }

    public LongTemplate getLongTemplate() {
        return longTemplate;
    }

    public void setLongTemplate(LongTemplate longTemplate) {
        this.longTemplate = longTemplate;
    }

    public ArticlePage getPageTemplate() {
        return pageTemplate;
    }

    public void setPageTemplate(ArticlePage pageTemplate) {
        this.pageTemplate = pageTemplate;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    @Override
    public String toString() {
        // Prints every field with its raw stored value, so copyInfo and labelName appear as set,
        // unlike their getters; nested lists and objects print through their own toString.
        return "Article{" +
                "essayId='" + essayId + '\'' +
                ", essayType='" + essayType + '\'' +
                ", templateType='" + templateType + '\'' +
                ", templateClass='" + templateClass + '\'' +
                ", templateId=" + templateId +
                ", essayHbId=" + essayHbId +
                ", titleId=" + titleId +
                ", titleLink='" + titleLink + '\'' +
                ", essayUrl='" + essayUrl + '\'' +
                ", essayHomeUrl='" + essayHomeUrl + '\'' +
                ", essayBackUrl='" + essayBackUrl + '\'' +
                ", previewBgThumb='" + previewBgThumb + '\'' +
                ", essayTitle='" + essayTitle + '\'' +
                ", copyInfo='" + copyInfo + '\'' +
                ", labelName='" + labelName + '\'' +
                ", picture='" + picture + '\'' +
                ", nick='" + nick + '\'' +
                ", userId='" + userId + '\'' +
                ", musicLink='" + musicLink + '\'' +
                ", musicName='" + musicName + '\'' +
                ", musicSize=" + musicSize +
                ", musicId='" + musicId + '\'' +
                ", fontId='" + fontId + '\'' +
                ", fontUrl='" + fontUrl + '\'' +
                ", h5Link='" + h5Link + '\'' +
                ", browseCount=" + browseCount +
                ", admireCount=" + admireCount +
                ", collectCount=" + collectCount +
                ", spreadCount=" + spreadCount +
                ", isCollect=" + isCollect +
                ", isAdmire=" + isAdmire +
                ", isPublic=" + isPublic +
                ", version=" + version +
                ", createDate=" + createDate +
                ", essayReleaseTime=" + essayReleaseTime +
                ", updateDate=" + updateDate +
                ", isTg=" + isTg +
                ", isSm=" + isSm +
                ", labelGroupList=" + labelGroupList +
                ", essayCopyList=" + essayCopyList +
                ", longTemplate=" + longTemplate +
                ", pageTemplate=" + pageTemplate +
                ", manuscriptId='" + manuscriptId + '\'' +
                ", screenshot='" + screenshot + '\'' +
                ", isNew=" + isNew +
                ", isSignEnabled=" + isSignEnabled +
                ", sign=" + sign +
                ", notepaperBg=" + notepaperBg +
                ", unId='" + unId + '\'' +
                ", noteUrl='" + noteUrl + '\'' +
                ", noteListUrl='" + noteListUrl + '\'' +
                '}';
    }
}
