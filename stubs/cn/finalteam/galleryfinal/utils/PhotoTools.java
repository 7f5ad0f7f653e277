// Stand-in for the GalleryFinal library (not served by any registry): PhotoTools, reads the
// phone's photos from MediaStore grouped into folders.
package cn.finalteam.galleryfinal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.finalteam.galleryfinal.model.PhotoFolderInfo;
import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoTools {
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    private PhotoTools() {
    }

    /**
     * Folder 0 holds every photo (newest first), followed by
     * one folder per MediaStore bucket. A photo whose path is in {@code selected} is returned as
     * that same selected object, so selection state survives a reload.
     */
    public static List<PhotoFolderInfo> getAllPhotoFolder(Context context, List<PhotoInfo> selected) {
        List<PhotoFolderInfo> folders = new ArrayList<PhotoFolderInfo>();
        // The library takes the name of this all-photos folder from its own string resource; the
        // stub always uses the fixed name "All".
        PhotoFolderInfo all = new PhotoFolderInfo(0, "All");
        folders.add(all);
        Map<Integer, PhotoFolderInfo> buckets = new LinkedHashMap<Integer, PhotoFolderInfo>();
        Map<String, PhotoInfo> selectedByPath = new LinkedHashMap<String, PhotoInfo>();
        if (selected != null) {
            for (PhotoInfo info : selected) {
                if (info != null && info.getPhotoPath() != null) {
                    selectedByPath.put(info.getPhotoPath(), info);
                }
            }
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return folders;
            }
            int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int bucketIdCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = dataCol >= 0 ? cursor.getString(dataCol) : null;
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                PhotoInfo info = selectedByPath.get(path);
                if (info == null) {
                    info = new PhotoInfo();
                    info.setPhotoId(idCol >= 0 ? cursor.getInt(idCol) : 0);
                    info.setPhotoPath(path);
                }
                all.getPhotoList().add(info);
                int bucketId = bucketIdCol >= 0 ? cursor.getInt(bucketIdCol) : 0;
                PhotoFolderInfo folder = buckets.get(bucketId);
                if (folder == null) {
                    String name = bucketNameCol >= 0 ? cursor.getString(bucketNameCol) : null;
                    folder = new PhotoFolderInfo(bucketId, name);
                    buckets.put(bucketId, folder);
                }
                folder.getPhotoList().add(info);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        folders.addAll(buckets.values());
        return folders;
    }
}
