/*
 * Serializable data holder for a diary label: an id, a display name, the ids of the label groups
 * it belongs to, and per-instance flags for selection and search plus a click time. The static
 * copy builds a new instance field by field and appends the group ids into the new object's own
 * list. Changing the copy's selection state or its group id list therefore leaves the source label
 * untouched.
 */
package me.myfont.note.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 日记标签
 */
public class EssayLabel implements Serializable {
    private static final long serialVersionUID = 2704765770277885055L;
    private String labelId;
    private String labelName;
    /**
     * Starts as an empty list, so ids can be appended through getGroupIds without a null check,
     * unless setGroupIds later replaces it with null.
     */
    private ArrayList<String> groupIds = new ArrayList<>();
    private boolean isSelected;
    private boolean searched;
    private long clickTime;

    public EssayLabel() {
    }

    /**
     * Every field is set through the setters, but groupIds is appended into the new instance's own
     * list instead of being shared. Throws NullPointerException if label is null or its groupIds
     * was set to null, since ArrayList.addAll rejects a null collection.
     */
    public static EssayLabel copy(EssayLabel label) {
        EssayLabel labelDetail = new EssayLabel();
        labelDetail.setLabelName(label.getLabelName());
        labelDetail.setSelected(label.isSelected());
        labelDetail.setSearched(label.isSearched());
        labelDetail.setClickTime(label.getClickTime());
        labelDetail.setLabelId(label.getLabelId());
        ArrayList<String> groupIds = label.getGroupIds();
        labelDetail.getGroupIds().addAll(groupIds);
        return labelDetail;
    }


    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public ArrayList<String> getGroupIds() {
        return groupIds;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through this
     * label.
     */
    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSearched() {
        return searched;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }


    @Override
    public String toString() {
        return "EssayLabel{" +
                "labelId='" + labelId + '\'' +
                ", labelName='" + labelName + '\'' +
                ", groupIds=" + groupIds +
                ", isSelected=" + isSelected +
                ", searched=" + searched +
                ", clickTime=" + clickTime +
                '}';
    }
}
