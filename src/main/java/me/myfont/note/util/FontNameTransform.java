/*
 * A Picasso transformation that enlarges bitmaps of two specific pixel heights to a target height
 * and keeps the aspect ratio.
 */
package me.myfont.note.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import me.myfont.note.NoteApplication;

public class FontNameTransform implements Transformation {
	
    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        
        float desWidth = 0;
        float desHeight = 0;
        
        // Only heights 90 and 118 get a target. Any other height leaves desHeight at 0, so the
        // source passes through unchanged.
        if(height == 90) {
        	desHeight = DensityUtil.dpToPx(NoteApplication.getInstance(), 40);
        } else if(height == 118) {
        	desHeight = DensityUtil.dpToPx(NoteApplication.getInstance(), 58);
        } 
        
        if(desHeight > height) {
        	
        	// If the target is 120 and the source is 300x90, then desWidth = 120 / 90 * 300 = 400.
        	desWidth = desHeight / height * width;
            Bitmap bitmap = BitmapUtils.scaleBitmap(source, desWidth, desHeight);

            // Picasso expects the source to be recycled when a different bitmap is returned.
            source.recycle();
            return bitmap;
        } else {
        	return source;
        }

    }

    /**
     * Picasso uses this string as part of the cache key for transformed images.
     */
    @Override
    public String key() {
        return "me.myfont.note.util.PicassoFontNameTransform";
    }
}
