/*
 * A praise record mapped to a table through the xUtils database annotations. The article id is the
 * primary key and is not generated, so it must be set before the row is saved.
 */
package me.myfont.note.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A praise the user gave to an article, kept by NoteDatabase with the article id as the row id.
 */
@Table(name = "ArticlePraise")
public class ArticlePraise implements Serializable {

    private static final long serialVersionUID = -2387045151232741902L;

    /**
     * With autoGen off, the database assigns no key; the row's key is whatever articleId holds
     * when it is saved.
     */
    @Column(name = "articleId", isId = true, autoGen = false)
    private String articleId;

    @Column(name = "praised")
    private boolean praised;

    @Column(name = "praiseTime")
    private long praiseTime;

    public ArticlePraise() {
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public long getPraiseTime() {
        return praiseTime;
    }

    public void setPraiseTime(long praiseTime) {
        this.praiseTime = praiseTime;
    }
}
