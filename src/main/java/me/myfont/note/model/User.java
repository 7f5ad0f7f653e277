package me.myfont.note.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The signed-in user. Parsed by Gson from the server's answers (keys userId, nick, picture,
 * pictureSecond, signature, mobileNumber) and kept by NoteDatabase as the single row of the
 * "User" table. The row id is fixed, so a logged-out new User() is stored and replaced like any
 * other, and there is never more than one stored user.
 */
@Table(name = "User")
public class User implements Serializable {

    private static final long serialVersionUID = 3146219350824271961L;

    /** Only one user is stored; its row always has this id. */
    private static final int CURRENT_USER_ROW = 1;

    @Column(name = "localId", isId = true, autoGen = false)
    private int localId = CURRENT_USER_ROW;

    @Column(name = "userId")
    private String userId;

    @Column(name = "nick")
    private String nick;

    @Column(name = "picture")
    private String picture;

    @Column(name = "pictureSecond")
    private String pictureSecond;

    @Column(name = "signature")
    private String signature;

    @Column(name = "mobileNumber")
    private String mobileNumber;

    /** Local flag, set after a successful sign-in; not sent by the server. */
    @Column(name = "login")
    private boolean login;

    public User() {
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPictureSecond() {
        return pictureSecond;
    }

    public void setPictureSecond(String pictureSecond) {
        this.pictureSecond = pictureSecond;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMobile() {
        return mobileNumber;
    }

    public void setMobile(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    @Override
    public String toString() {
        return "User{" +
                "userId='" + userId + '\'' +
                ", nick='" + nick + '\'' +
                ", picture='" + picture + '\'' +
                ", pictureSecond='" + pictureSecond + '\'' +
                ", signature='" + signature + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", login=" + login +
                '}';
    }
}
