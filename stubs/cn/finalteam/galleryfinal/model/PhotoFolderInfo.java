// Stand-in for the GalleryFinal library (not served by any registry): a photo folder (MediaStore
// bucket) with its photos; folder 0 of PhotoTools' list holds all photos.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoFolderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int folderId;
    private final String folderName;
    private final List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

    public PhotoFolderInfo(int folderId, String folderName) {
        this.folderId = folderId;
        this.folderName = folderName;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }
}
