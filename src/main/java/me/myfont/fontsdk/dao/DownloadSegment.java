/*
 * Stores one segment's range and progress as plain fields. The store matches segments by tag and
 * id, so that pair identifies a row, and deleting a tag removes all of that download's segments.
 * Accessors pass values through unchanged.
 */
package me.myfont.fontsdk.dao;

/**
 * One byte range of a download and how many of its bytes are written. end is inclusive, or -1
 * when the length is not known.
 */
public class DownloadSegment {

    /**
     * Unique only within one tag; exists, update and delete all address segments by tag and id.
     */
    private int id;
    private String tag;
    private String uri;
    private long start;
    /**
     * Because end is inclusive, the range start 100 to end 199 holds 100 bytes.
     */
    private long end;
    /**
     * Bytes written in this range; with start 100, end 199 and finished 40, 60 bytes remain.
     */
    private long finished;

    public DownloadSegment() {
    }

    public DownloadSegment(int id, String tag, String uri, long start, long end, long finished) {
        this.id = id;
        this.tag = tag;
        this.uri = uri;
        this.start = start;
        this.end = end;
        this.finished = finished;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    @Override
    public String toString() {
        return "DownloadSegment{id=" + id + ", tag=" + tag + ", uri=" + uri + ", start=" + start
                + ", end=" + end + ", finished=" + finished + "}";
    }
}
