// Stand-in for the image-edit library (not served by any registry): the editor screen; the app uses
// only its loading-dialog helper and its main image view.
package com.xinlan.imageeditlibrary.editimage;

import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;

public class EditImageActivity extends com.xinlan.imageeditlibrary.BaseActivity {
    /** mainImage: the zoomable view showing the picture being edited. */
    public ImageViewTouch mainImage;
}
