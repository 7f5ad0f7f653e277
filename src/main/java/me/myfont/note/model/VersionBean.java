/*
 * A plain bean of three strings, each with a getter and setter that pass the value through
 * unchanged; releaseDate stays text, so no date parsing or format check happens here.
 */
package me.myfont.note.model;

import java.io.Serializable;

/**
 * A version-history entry of the app as listed by the server.
 */
public class VersionBean implements Serializable {

    /**
     * Fixed, so serialized entries stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = -4512391658236095101L;

    private String versionName;
    private String versionDesc;
    private String releaseDate;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
}
