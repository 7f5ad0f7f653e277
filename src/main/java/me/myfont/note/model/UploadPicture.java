/*
 * A plain bean: each instance field has one getter and one setter that read or write it without
 * checks, so values stay exactly as the parser or caller set them.
 */
package me.myfont.note.model;

import java.io.Serializable;

/**
 * The server's answer to a picture upload. success is a local flag set by the uploader.
 */
public class UploadPicture implements Serializable {

    /**
     * Fixed, so serialized copies still read back while the fields stay compatible; changing it
     * makes earlier copies unreadable.
     */
    private static final long serialVersionUID = 2917485233519648604L;

    /** URL of the uploaded picture. */
    private String original;
    private String thumbnail;
    private String pictureName;
    private String pictureType;
    /**
     * Width and height stay 0 when never set, so 0 cannot be told apart from a missing size.
     */
    private int width;
    private int height;
    /**
     * Starts false, so a picture counts as failed until the uploader marks it.
     */
    private boolean success;

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
