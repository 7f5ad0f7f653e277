// Stand-in for the GalleryFinal library (not served by any registry): Utils.
package cn.finalteam.galleryfinal.utils;

import java.io.File;

public class Utils {
    private Utils() {
    }

    /** The file's name without directory and extension. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
