/*
 * Records the state of one download as plain fields with pass-through accessors. Progress is not
 * derived from finished and length here, so those values can disagree unless each is set. It is
 * Serializable because Font carries it, and toString prints every field.
 */
package me.myfont.fontsdk.bean.download;

import java.io.Serializable;

/**
 * One font download: where it comes from, the folder and file name it is written to, and how far it got.
 */
public class DownloadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Source address of the file; dir and name together give where it is written.
     */
    private String uri;
    private String dir;
    private String name;
    /**
     * Total size in bytes, with finished as the count written so far; for example, length 1000 and
     * finished 250 leave 750 bytes to go.
     */
    private long length;
    private long finished;
    private int progress;
    /**
     * Set only from outside; nothing here checks it against how segments are split.
     */
    private boolean acceptRanges;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isAcceptRanges() {
        return acceptRanges;
    }

    public void setAcceptRanges(boolean acceptRanges) {
        this.acceptRanges = acceptRanges;
    }

    @Override
    public String toString() {
        return "DownloadInfo{uri=" + uri + ", dir=" + dir + ", name=" + name + ", length=" + length
                + ", finished=" + finished + ", progress=" + progress + ", acceptRanges=" + acceptRanges + "}";
    }
}
