// Stand-in for the Weibo SDK 4.x (not served by any registry): the picture part of a Weibo share,
// as encoded bytes or as a file path.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageObject extends BaseMediaObject {

    public byte[] imageData;
    public String imagePath;

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    @Override
    public boolean checkArgs() {
        if (imageData != null && imageData.length > 0) {
            return true;
        }
        return imagePath != null && new File(imagePath).isFile();
    }
}
