// Stand-in for the GalleryFinal library (not served by any registry): the image loader the app
// plugs in (it uses Glide).
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
