package me.myfont.fontsdk.util;

import java.io.File;

/**
 * Folder helper of the manager layer.
 */
public class FileUtils2 {

    private FileUtils2() {
    }

    /**
     * Creates the folder when needed.
     *
     * @return the folder, or null when the path is empty or the folder cannot be made
     */
    public static File getDir(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File dir = new File(path);
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }
}
