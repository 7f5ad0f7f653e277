/*
 * Serializable page module that pairs a module id and tab id with a picture part and a text part.
 * It declares no serialVersionUID, so Java derives one from the class shape, and changing its
 * members changes the id that serialized copies are matched against.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class PageModule implements Serializable {
    private int moduleId;
    private int tabId;
    /**
     * Either part may be null until set, and toString then prints null for it.
     */
    private PageModulePicture modulePicture;
    private PageModuleText moduleText;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public PageModulePicture getModulePicture() {
        return modulePicture;
    }

    public void setModulePicture(PageModulePicture modulePicture) {
        this.modulePicture = modulePicture;
    }

    public PageModuleText getModuleText() {
        return moduleText;
    }

    public void setModuleText(PageModuleText moduleText) {
        this.moduleText = moduleText;
    }

    @Override
    public String toString() {
        return "PageModule{" +
                "moduleId=" + moduleId +
                ", tabId=" + tabId +
                ", modulePicture=" + modulePicture +
                ", moduleText=" + moduleText +
                '}';
    }
}
