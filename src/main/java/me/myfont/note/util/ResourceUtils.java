/*
 * Static helpers for Android resources: colors, drawables and view backgrounds go through the
 * older Resources and View calls, and resource names are turned into numeric ids with
 * getIdentifier.
 */
package me.myfont.note.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import me.myfont.note.NoteApplication;

public class ResourceUtils {
	@SuppressWarnings("deprecation")
	public static int getColor2(Context context,int resId){
		return context.getResources().getColor(resId);
	}
	@SuppressWarnings("deprecation")
    public static Drawable getDrawable2(Context context,int resId){
        return context.getResources().getDrawable(resId);
    }
	@SuppressWarnings("deprecation")
    public static void setBackground(View view,Drawable drawable){
        view.setBackgroundDrawable(drawable);
    }
	
	/**
	 * Uses the application instance as the context, so the caller needs no Context of its own.
	 */
	public static int getMipmapId(String name) {
		return getResourceId(NoteApplication.getInstance(), name, "mipmap");
	}
	
	/**
	 * getIdentifier searches the app's own package and returns 0 when no resource has that name
	 * and type.
	 */
	public static int getResourceId(Context mContext, String resId, String type) {
		return mContext.getResources().getIdentifier(resId, type, mContext.getPackageName());
	}
}
