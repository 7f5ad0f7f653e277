// Stand-in for the image-edit library (not served by any registry): the shrunk name of StickerItem
// (field a = bitmap, g_3 = matrix; the same objects). StickerView creates its stickers as this class.
package com.xinlan.imageeditlibrary.editimage.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class c extends StickerItem {
    /** bitmap */
    public final Bitmap a;
    /** matrix */
    public final Matrix g_3;

    public c(Bitmap bitmap) {
        super(bitmap);
        this.a = this.bitmap;
        this.g_3 = this.matrix;
    }
}
