/*
 * Serializable description of a diary template: its numeric id, category, name, and the links to
 * its image, thumbnail, title image and title thumbnail. Nested objects carry the base
 * configuration and the title settings. Lists hold the label groups, diary properties and
 * pendants, and isChange is a flag set only through setChange. Every member is a plain getter or
 * setter with no validation, and the list fields start as null and are stored by reference.
 */
package me.myfont.note.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 日记模板
 */
public class LongTemplate implements Serializable {
    private static final long serialVersionUID = -8292987368875213468L;
    /**
     * An int that defaults to 0 until setTemplateId is called.
     */
    private int templateId;//模板Id
    private String templateClass;// 模板分类
    private String templateName;//	模板名称
    private String templateUrl;//模板链接
    private String templateThum;//模板缩略图链接
    private String titleUrl;//	模板标图连接
    private String titleThum;//模板标图缩略图
    private TemplateBaseInfo templateBaseInfo;//模板配置信息
    private TemplateTitle templateTitle;//模板标题信息
    /**
     * Each EssayLabelGroup here holds its own EssayLabel list, so labels are reached through two
     * levels of lists. Null until setLabelGroupList is called.
     */
    private ArrayList<EssayLabelGroup> labelGroupList;//标签列表
    /**
     * Null until setPropertiesList is called.
     */
    private ArrayList<TemplateProperties> propertiesList;//日记属性
    /**
     * Null until setPendantList is called.
     */
    private ArrayList<TemplatePendant> pendantList;//模板装饰品
    /**
     * Defaults to false and only setChange alters it.
     */
    private boolean isChange;

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateClass() {
        return templateClass;
    }

    public void setTemplateClass(String templateClass) {
        this.templateClass = templateClass;
    }

    public TemplateBaseInfo getTemplateBaseInfo() {
        return templateBaseInfo;
    }

    public void setTemplateBaseInfo(TemplateBaseInfo templateBaseInfo) {
        this.templateBaseInfo = templateBaseInfo;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public TemplateTitle getTemplateTitle() {
        return templateTitle;
    }

    public void setTemplateTitle(TemplateTitle templateTitle) {
        this.templateTitle = templateTitle;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes pendants changes this
     * template.
     */
    public ArrayList<TemplatePendant> getPendantList() {
        return pendantList;
    }

    public void setPendantList(ArrayList<TemplatePendant> pendantList) {
        this.pendantList = pendantList;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getTemplateThum() {
        return templateThum;
    }

    public void setTemplateThum(String templateThum) {
        this.templateThum = templateThum;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getTitleThum() {
        return titleThum;
    }

    public void setTitleThum(String titleThum) {
        this.titleThum = titleThum;
    }

    public ArrayList<EssayLabelGroup> getLabelGroupList() {
        return labelGroupList;
    }

    public void setLabelGroupList(ArrayList<EssayLabelGroup> labelGroupList) {
        this.labelGroupList = labelGroupList;
    }

    public ArrayList<TemplateProperties> getPropertiesList() {
        return propertiesList;
    }

    public void setPropertiesList(ArrayList<TemplateProperties> propertiesList) {
        this.propertiesList = propertiesList;
    }

    /**
     * Prints nested objects and lists through their own toString, so labelGroupList expands down
     * through each group to every EssayLabel. Fields never set print as null.
     */
    @Override
    public String toString() {
        return "LongTemplate{" +
                "templateId=" + templateId +
                ", templateClass='" + templateClass + '\'' +
                ", templateName='" + templateName + '\'' +
                ", templateUrl='" + templateUrl + '\'' +
                ", templateThum='" + templateThum + '\'' +
                ", titleUrl='" + titleUrl + '\'' +
                ", titleThum='" + titleThum + '\'' +
                ", templateBaseInfo=" + templateBaseInfo +
                ", templateTitle=" + templateTitle +
                ", labelGroupList=" + labelGroupList +
                ", propertiesList=" + propertiesList +
                ", pendantList=" + pendantList +
                ", isChange=" + isChange +
                '}';
    }
}
