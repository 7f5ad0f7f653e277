// Stand-in for the ToolsFinal library (not served by any registry): file helpers.
package cn.finalteam.toolsfinal.io;

import java.io.File;

public class FileUtils {
    private FileUtils() {
    }

    /** mkdirs(dir) without throwing: true when the directory exists afterwards. */
    public static boolean m(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs();
    }
}
