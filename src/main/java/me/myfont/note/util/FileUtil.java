/*
 * Static helpers for file handling: creating files and directories, saving a Bitmap as a JPEG,
 * copying, moving a file under a unique name, and deleting or clearing directories. They also
 * serialize objects to app-private storage through the NoteApplication instance and choose a path
 * for a new camera image. saveBitmap relies on getCacheDirectory, which resolves
 * AppPaths.pictureCreateDir into a static field on first use. createImageFile uses the public
 * Pictures directory when external storage is mounted and the app's internal files directory
 * otherwise. Failures are generally reported by returning null, false or an empty string, with
 * logging in several places, rather than by throwing.
 */
package me.myfont.note.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.myfont.note.NoteApplication;
import me.myfont.note.api.AppPaths;

public class FileUtil {

    private static final String TAG = "FileUtil";
    private static final String CAMERA_TAG = "PlayCamera";
        
    private static final File EXTERNAL_DIR = Environment.getExternalStorageDirectory();
    /**
     * Creates any missing parent directories but not the file itself, and returns only a File
     * handle. An empty or null path gives null.
     */
    public static File createFileWithParents(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        // A path with no separator, or with only a leading one such as /x, whose parent substring
        // is empty, skips directory creation.
        int index = filePath.lastIndexOf(File.separator);
        if (index != -1) {
            String parentPath = filePath.substring(0, index);
            if (!TextUtils.isEmpty(parentPath)) {
                File parentFile = new File(parentPath);
                if (!parentFile.exists() && !parentFile.isDirectory()) {
                    parentFile.mkdirs();
                }
            }
        }
        return new File(filePath);
    }
    
	/**
	 * Holds the picture directory once getCacheDirectory has resolved it, and is shared by every
	 * later call.
	 */
	private static String cacheDirPath = "";
    //创建文件夹的路径
    private static String getCacheDirectory(){

        // Only the first call resolves and creates the directory. mkdir creates just the last
        // level, so the parent of AppPaths.pictureCreateDir must already exist.
        if (cacheDirPath.equals("")){
            cacheDirPath = AppPaths.pictureCreateDir;

            File file = new File(cacheDirPath);
            if (!file.exists()){
                file.mkdir();
            }
        }
        return cacheDirPath;
    }

    //把bitmap保存为jpeg到sdcard
    public static String saveBitmap(Bitmap bitmap){
        // The file name is the current time in milliseconds, so two saves within the same
        // millisecond target the same file and the second overwrites the first.
        String jpegName = getCacheDirectory() + "/" + System.currentTimeMillis() + ".jpg";
        createFileWithParents(jpegName);
        Logger.info(TAG, "saveBitmap:jpegName = " + jpegName);
        try {
            FileOutputStream fileOutputStream =
                    new FileOutputStream(jpegName);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                // Closing bos also closes fileOutputStream; the finally block still closes the
                // file stream when compress or flush throws.
                bos.close();
            } finally {
                fileOutputStream.close();
            }
            Logger.info(TAG, "saveBitmap成功");
            return jpegName;
        } catch (IOException e) {
            Logger.info(TAG, "saveBitmap:失败");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 复制单个文件
     * @param oldPath String 原文件路径 如：c:/old.txt
     * @param newPath String 复制后路径 如：f:/new.txt
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            // A missing source returns false without an exception. Otherwise the copy runs in 1 KB
            // chunks and creates or overwrites newPath.
            if (oldFile.exists()) {    //文件存在时
                InputStream inStream = new FileInputStream(oldPath);    //读入原文件
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1024];
                        int length;
                        int bytesum = 0;
                        while ((length = inStream.read(buffer)) != -1) {
                            bytesum += length;    //字节数 文件大小
                            System.out.println(bytesum);
                            fs.write(buffer, 0, length);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
                return true;
            }
        } catch (Exception e) {
            // Any failure, including a missing target directory, is logged under two tags and ends
            // in a false result.
            Logger.error(FileUtil.class.getSimpleName(), "copy file error :"
                    + e.getMessage());
            Logger.error("dev", "copy file error :"
                    + e.getMessage());
        }
        return false;
    }

    /**
     * 将文件移动到目标目录, 文件名后追加时间戳
     */
    public static boolean renameUnique(File file, String dstDirectory) {
        File mFileSystem = new File(dstDirectory);
        // Inserts an underscore and System.nanoTime() before the last dot, so a.jpg becomes
        // a_<nanos>.jpg. A name with no dot makes lastIndexOf return -1, and the insert throws.
        String mNewFileName = new StringBuffer(file.getName()).insert(file.getName().lastIndexOf("."), "_" + System.nanoTime()).toString();
        return file.renameTo(new File(mFileSystem, mNewFileName));
    }

    public static void createDirectory(String path) {
        try {
            File sdcardFile = new File(path);
            if (!sdcardFile.exists()) {
                sdcardFile.mkdirs();
            }
        } catch (Exception e) {
            Logger.error("error:", e + "");
        }
    }

    /**
     * 删除文件夹
     */
    public static boolean deleteRecursively(File directory) {
        // Deletion is depth-first because File.delete fails on a non-empty directory. The first
        // child that cannot be deleted stops the walk and leaves the rest in place.
        if (directory.isDirectory()) {
            String[] children = directory.list();
            int size = children.length;
            for (int i = 0; i < size; i++) {
                boolean success = deleteRecursively(new File(directory,
                        children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return directory.delete();
    }

    /**
     * 清空某一目录下的文件
     */
    public static void clearDirectory(String DirPath) {
        // Deletes only the direct children, and their results are ignored. A non-empty
        // subdirectory survives because delete fails on it.
        File file = new File(DirPath);
        if (file.exists() && file.isDirectory()) {
            File files[] = file.listFiles();
            if (files != null && files.length > 0) {
                for (File temp : files) {
                    temp.delete();
                }
            }
        }
    }

    /**
     * 保存对象
     */
    public static boolean saveObject(Serializable ser, String file) {
        boolean result = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // openFileOutput writes to app-private internal storage and replaces any existing file
            // of that name.
            fos = NoteApplication.getInstance().openFileOutput(file,
                    Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing oos also closes fos; the second close is still attempted and any error
                // it raises is only logged.
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
                Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
            }
        }
        return result;
    }

    /**
     * 读取对象
     */
    public static Serializable loadObject(String file) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // The file is read from the same app-private storage that saveObject writes to.
            fis = NoteApplication.getInstance().openFileInput(file);
            ois = new ObjectInputStream(fis);
            // The finally block still runs after this return, so the streams are closed on success
            // too. A missing file is logged, other failures such as a class mismatch are printed,
            // and both cases return null.
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
            Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (Exception e) {
                Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
            }
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
            }
        }
        return null;
    }
    
    /**
     * Builds a path only and does not create the file. The name has one-second resolution, so two
     * calls within the same second give the same path.
     */
    public static File createImageFile(Context context, String albumName)
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.CHINA).format(new Date());
        String imageFileName = timeStamp;
        File image;
        String imgPath = "";
        if (isExternalStorageMounted())
        {
            imgPath = getPicturesSubdir(albumName) + File.separator
                    + imageFileName + ".jpg" + ".jp";
        }
        else
        {
            imgPath = context.getFilesDir().getPath() + File.separator
                    + imageFileName + ".jpg" + ".jp";
        }

        if (TextUtils.isEmpty(imgPath))
        {
            return null;
        }
        image = new File(imgPath);
        return image;
    }

    private static boolean isExternalStorageMounted()
    {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getPicturesSubdir(String subDir)
    {
        File file = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subDir);
        // Returns an empty string when the album directory neither exists nor can be created.
        if (!file.exists() && !file.mkdirs())
        {
            return "";
        }

        return file.getAbsolutePath();
    }
}
