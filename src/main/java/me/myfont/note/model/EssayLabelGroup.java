/*
 * Serializable holder for a named group of diary labels, pairing a group id and group name with
 * the EssayLabel entries that belong to it.
 */
package me.myfont.note.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 日记标签分组
 */
public class EssayLabelGroup implements Serializable {
    private static final long serialVersionUID = 9197391654693535712L;
    private String labelGroupId;
    private String labelGroupName;
    /**
     * Has no default value, so getLabelList returns null until setLabelList is called and callers
     * iterating it must check for null. The list is stored and returned by reference.
     */
    private ArrayList<EssayLabel> labelList;


    public String getLabelGroupId() {
        return labelGroupId;
    }

    public void setLabelGroupId(String labelGroupId) {
        this.labelGroupId = labelGroupId;
    }

    public String getLabelGroupName() {
        return labelGroupName;
    }

    public void setLabelGroupName(String labelGroupName) {
        this.labelGroupName = labelGroupName;
    }

    public ArrayList<EssayLabel> getLabelList() {
        return labelList;
    }

    public void setLabelList(ArrayList<EssayLabel> labelList) {
        this.labelList = labelList;
    }


    @Override
    public String toString() {
        return "EssayLabelGroup{" +
                "labelGroupId='" + labelGroupId + '\'' +
                ", labelGroupName='" + labelGroupName + '\'' +
                ", labelList=" + labelList +
                '}';
    }
}
