/*
 * Serializable diary entry: a numeric unId, the owning user id, an int appType, two links (noteUrl
 * and noteListUrl), a NoteRelation with the background details, and the list of NoteSection
 * entries that make up its content. Only plain accessors are provided; nothing is derived or
 * checked.
 */
package me.myfont.note.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 日记
 */
public class Note implements Serializable {

    private static final long serialVersionUID = 1328600634587001519L;

    /**
     * A long that defaults to 0 until setUnId is called.
     */
    private long unId;
    private String userId;
    private int appType;
    private String noteUrl;
    private String noteListUrl;
    /**
     * Null until setRelation is called, so background details must be checked for null before use.
     */
    private NoteRelation relation;
    /**
     * Null until setDetailsList is called. It is stored and returned by reference, so edits made
     * through getDetailsList change this note directly.
     */
    private ArrayList<NoteSection> detailsList;

    public long getUnId() {
        return unId;
    }

    public void setUnId(long unId) {
        this.unId = unId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getNoteUrl() {
        return noteUrl;
    }

    public void setNoteUrl(String noteUrl) {
        this.noteUrl = noteUrl;
    }

    public String getNoteListUrl() {
        return noteListUrl;
    }

    public void setNoteListUrl(String noteListUrl) {
        this.noteListUrl = noteListUrl;
    }

    public NoteRelation getRelation() {
        return relation;
    }

    public void setRelation(NoteRelation relation) {
        this.relation = relation;
    }

    public ArrayList<NoteSection> getDetailsList() {
        return detailsList;
    }

    public void setDetailsList(ArrayList<NoteSection> detailsList) {
        this.detailsList = detailsList;
    }

    /**
     * Prints relation and detailsList through their own toString, so the output includes the
     * background fields and every section.
     */
    @Override
    public String toString() {
        return "Note{" +
                "unId=" + unId +
                ", userId='" + userId + '\'' +
                ", appType=" + appType +
                ", noteUrl='" + noteUrl + '\'' +
                ", noteListUrl='" + noteListUrl + '\'' +
                ", relation=" + relation +
                ", detailsList=" + detailsList +
                '}';
    }
}
