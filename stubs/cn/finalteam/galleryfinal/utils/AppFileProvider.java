// Stand-in for the GalleryFinal library (not served by any registry): the FileProvider that shares
// files (camera output, saved images) with other apps. Its manifest authority is
// "<package name>.fileprovider".
package cn.finalteam.galleryfinal.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class AppFileProvider extends FileProvider {

    private static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * Uri of {@code file} for {@code intent}: a content uri (with read/write grants added to the
     * intent) from Android N on, a file uri before.
     */
    public static Uri getUriForIntent(Context context, Intent intent, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (intent != null) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            return FileProvider.getUriForFile(context, authority(context), file);
        }
        return Uri.fromFile(file);
    }
}
