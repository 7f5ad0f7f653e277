// Stand-in for the ToolsFinal library (not served by any registry): FilenameUtils.
package cn.finalteam.toolsfinal.io;

public class FilenameUtils {
    private FilenameUtils() {
    }

    /** The text after the last dot of the file name, "" if none. */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        if (dot < 0 || dot < sep) {
            return "";
        }
        return path.substring(dot + 1);
    }
}
