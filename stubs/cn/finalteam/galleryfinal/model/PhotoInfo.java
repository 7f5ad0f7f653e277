// Stand-in for the GalleryFinal library (not served by any registry): one photo of the phone
// (MediaStore id and path), or the camera tile / the "+" tile of the app's picker.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int photoId;
    private String photoPath;
    private String usedPhotoPath;
    private boolean canmera;
    private boolean addImageIcon;

    public PhotoInfo() {
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /** The path the editors open (the original or a copy made from it). */
    public String getUsedPhotoPath() {
        return usedPhotoPath;
    }

    public void setUsedPhotoPath(String usedPhotoPath) {
        this.usedPhotoPath = usedPhotoPath;
    }

    /** True for the camera tile at the head of the photo grid. */
    public boolean isCanmera() {
        return canmera;
    }

    public void setCanmera(boolean canmera) {
        this.canmera = canmera;
    }

    /** True for the "+" placeholder at the end of the selection strip. */
    public boolean isAddImageIcon() {
        return addImageIcon;
    }

    public void setAddImageIcon(boolean addImageIcon) {
        this.addImageIcon = addImageIcon;
    }

    @Override
    public String toString() {
        return "PhotoInfo{photoId=" + photoId + ", photoPath='" + photoPath + "', usedPhotoPath='" + usedPhotoPath
                + "', canmera=" + canmera + ", addImageIcon=" + addImageIcon + "}";
    }
}
