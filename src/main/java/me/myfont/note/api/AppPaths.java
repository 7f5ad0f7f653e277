package me.myfont.note.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import me.myfont.note.NoteApplication;

/**
 * The app's folders, all under its own storage (the app-specific external files folder, or the
 * private files folder when no external storage is there) but the camera folder, which is the
 * phone's public DCIM/Camera folder. Names that stand for one folder point
 * at the same path (ARTICLE_DIR/articleDir, CAMERA_DIR/cameraDir, localFontDir/localFontsDir).
 */
public class AppPaths {

    /** Root of all the app's folders. */
    public static String appRootDir;
    /** Generated notepaper pictures and their exports. */
    public static String articleDir;
    public static String ARTICLE_DIR;
    /** Pictures saved for the phone's gallery: the public DCIM/Camera folder. */
    public static String cameraDir;
    public static String CAMERA_DIR;
    /** Camera shots and shared copies of notepapers. */
    public static String handwritingDir;
    /** Fonts the user imported (*.ttf). */
    public static String localFontDir;
    public static String localFontsDir;
    /** Fonts downloaded by the font SDK. */
    public static String FONT_DOWNLOAD_DIR;
    /** Photos taken or edited in the album screens. */
    public static String pictureCacheDir;
    /** Bitmaps saved by FileUtil.saveBitmap (created with mkdir, so directly under the root). */
    public static String pictureCreateDir;

    /** While true, the guide setters store false (see AppPreferences). Off in normal use. */
    public static boolean autoUpdateEnabled = false;
    /** While false, the guide getters report every guide as shown (see AppPreferences). On in normal use. */
    public static boolean crashReportEnabled = true;

    static {
        NoteApplication app = NoteApplication.getInstance();
        if (app != null) {
            init(app);
        }
    }

    /**
     * Points every folder at the given context's storage. Runs when the class is first used; the
     * application may call it again on start so that the paths follow its current storage.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File root = appContext.getExternalFilesDir(null);
        if (root == null) {
            root = appContext.getFilesDir();
        }
        root.mkdirs();
        appRootDir = root.getAbsolutePath();
        articleDir = appRootDir + File.separator + "article";
        ARTICLE_DIR = articleDir;
        cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .getAbsolutePath();
        CAMERA_DIR = cameraDir;
        handwritingDir = appRootDir + File.separator + "handwriting";
        localFontDir = appRootDir + File.separator + "fonts";
        localFontsDir = localFontDir;
        FONT_DOWNLOAD_DIR = appRootDir + File.separator + "download" + File.separator + "fonts";
        pictureCacheDir = appRootDir + File.separator + "picture_cache";
        pictureCreateDir = appRootDir + File.separator + "picture_create";
    }
}
