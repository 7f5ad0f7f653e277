// Stand-in for the GalleryFinal library (not served by any registry): Utils (shrunk name e).
package cn.finalteam.galleryfinal.utils;

import java.io.File;

public class e {
    private e() {
    }

    /** getFileName(path): the file's name without directory and extension. */
    public static String a(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
