// Stand-in for the ToolsFinal library (not served by any registry): file helpers.
package cn.finalteam.toolsfinal.io;

import java.io.File;

public class FileUtils {
    private FileUtils() {
    }

    /** Makes dir and its parents without throwing: true when the directory exists afterwards. */
    public static boolean mkdirs(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs();
    }
}
