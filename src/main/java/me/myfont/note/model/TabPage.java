/*
 * Serializable description of one tab page: background addresses, an isHome string, a pageCartoon
 * int, ids and a numeric version, plus lists of PageModule, PageProperty and PagePendant entries
 * and a PageTitle. It only aggregates the other model types. The setters store and the getters
 * return the same list and title references, so a change made through one reference is visible
 * through the getter.
 */
package me.myfont.note.model;

import java.io.Serializable;
import java.util.List;

public class TabPage implements Serializable {

    private String backThum;
    private String backUrl;
    /**
     * isHome is a String rather than a boolean, so its value is whatever text was stored, or null
     * when unset.
     */
    private String isHome;
    private int pageCartoon;
    /**
     * The lists default to null rather than empty, so code iterating moduleList, propertiesList or
     * pendantList must handle null.
     */
    private List<PageModule> moduleList;
    private List<PageProperty> propertiesList;
    private List<PagePendant> pendantList;
    private int tabId;

    private int templateId;
    /**
     * 版本号（数字）
     */
    private int version;
    /**
     * 标题
     */
    private PageTitle templateTitle;

    public List<PagePendant> getPendantList() {
        return pendantList;
    }

    public PageTitle getTemplateTitle() {
        return templateTitle;
    }

    public void setTemplateTitle(PageTitle templateTitle) {
        this.templateTitle = templateTitle;
    }

    public void setPendantList(List<PagePendant> pendantList) {
        this.pendantList = pendantList;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getBackThum() {
        return backThum;
    }

    public void setBackThum(String backThum) {
        this.backThum = backThum;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getIsHome() {
        return isHome;
    }

    public void setIsHome(String isHome) {
        this.isHome = isHome;
    }

    public int getPageCartoon() {
        return pageCartoon;
    }

    public void setPageCartoon(int pageCartoon) {
        this.pageCartoon = pageCartoon;
    }

    public List<PageModule> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<PageModule> moduleList) {
        this.moduleList = moduleList;
    }

    public List<PageProperty> getPropertiesList() {
        return propertiesList;
    }

    public void setPropertiesList(List<PageProperty> propertiesList) {
        this.propertiesList = propertiesList;
    }

    @Override
    public String toString() {
        // Prints moduleList and propertiesList through each list's own toString; pendantList and
        // templateTitle are not included in the output.
        return "TabPage{" +
                "backThum='" + backThum + '\'' +
                ", backUrl='" + backUrl + '\'' +
                ", isHome='" + isHome + '\'' +
                ", pageCartoon=" + pageCartoon +
                ", moduleList=" + moduleList +
                ", propertiesList=" + propertiesList +
                ", tabId=" + tabId +
                ", templateId=" + templateId +
                ", version=" + version +
                '}';
    }
}
