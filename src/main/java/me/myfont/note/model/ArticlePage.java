/*
 * Holds a page-style template's settings as a serializable bean: template, font and music ids,
 * names and urls, plus two lists, each read and written through a getter and setter that hand over
 * the list reference itself.
 */
package me.myfont.note.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticlePage implements Serializable {
    /**
     * Also returned by the static getSerialVersionUID; changing the value makes ArticlePage data
     * serialized earlier, including inside an Article, fail to read back.
     */
    private static final long serialVersionUID = 3669018751821786537L;
    private int templateId;
    private String fontId;
    private String musicId;
    private String templateName;
    private String templateThum;
    private String templateType;
    private String templateUrl;
    private String titleThum;
    private String titleUrl;
    private ArrayList<EssayLabelGroup> articleLabels;
    private ArrayList<TabPage> tabPageList;

    /**
     * Leaves every field at its default: 0 for templateId and null for the strings and lists.
     */
    public ArticlePage() {
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateThum() {
        return templateThum;
    }

    public void setTemplateThum(String templateThum) {
        this.templateThum = templateThum;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getTitleThum() {
        return titleThum;
    }

    public void setTitleThum(String titleThum) {
        this.titleThum = titleThum;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public ArrayList<EssayLabelGroup> getArticleLabels() {
        return articleLabels;
    }

    /**
     * The setter keeps the caller's list and the getter returns that same list, so edits made
     * through either reference change this page.
     */
    public void setArticleLabels(ArrayList<EssayLabelGroup> articleLabels) {
        this.articleLabels = articleLabels;
    }

    public ArrayList<TabPage> getTabPageList() {
        return tabPageList;
    }

    public void setTabPageList(ArrayList<TabPage> tabPageList) {
        this.tabPageList = tabPageList;
    }

    /**
     * Omits templateId, so two pages differing only in that field print alike; the nested lists
     * print through their elements' toString.
     */
    @Override
    public String toString() {
        return "ArticlePage{" +
                "fontId='" + fontId + '\'' +
                ", musicId='" + musicId + '\'' +
                ", templateName='" + templateName + '\'' +
                ", templateThum='" + templateThum + '\'' +
                ", templateType='" + templateType + '\'' +
                ", templateUrl='" + templateUrl + '\'' +
                ", titleThum='" + titleThum + '\'' +
                ", titleUrl='" + titleUrl + '\'' +
                ", articleLabels=" + articleLabels +
                ", tabPageList=" + tabPageList +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
