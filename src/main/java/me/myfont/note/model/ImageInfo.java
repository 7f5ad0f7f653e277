/*
 * A serializable holder of a gallery picture's id and address, filled through its setters, with a
 * toString that prints both fields.
 */
package me.myfont.note.model;

import java.io.Serializable;

/**
 * One picture of the online gallery, as listed by the server.
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = -1744219306525813378L;

    /**
     * imageId stays 0 and imageUrl null until the setters are called.
     */
    private int imageId;
    private String imageUrl;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "imageId=" + imageId +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
