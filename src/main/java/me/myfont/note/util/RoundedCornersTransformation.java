/*
 * A Glide transformation that paints the incoming bitmap onto an ARGB_8888 bitmap of the requested
 * output size, clipped to a rounded rectangle with a fixed corner radius. A constructor takes the
 * radius in dp and stores it in pixels. transform hands the pool, the source and the target size
 * to roundCorners, which fills a rounded rectangle through a bitmap shader, so the areas outside
 * the rounded corners are not painted. roundCornersOfSource performs the same drawing at the
 * source's own size.
 */
package me.myfont.note.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角图片的转换器决定了使用Bitmap的何种Config属性
 * 如果决定使用RGB_565,那么os将不支持透明度,这时候圆角处会出现白色方角背景
 * 如果决定使用ARGB_8888，那么图片内存将被大幅使用
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * Each instance keeps the radius it was constructed with.
     */
    private float cornerRadius;
    /**
     * 默认的圆角转换器
     *
     * @param context 上下文环境
     */
    public RoundedCornersTransformation(Context context) {
        // The default radius is 4 dp.
        this(context, 4);
    }

    /**
     * 自定义圆角转换器
     *
     * @param context      上下文环境
     * @param cornerRadius 自定义的圆角的半径
     */
    public RoundedCornersTransformation(Context context, int cornerRadius) {
        super();
        // The radius is converted from dp to pixels with the system display density; for example,
        // 4 at density 2.0 gives 8 px.
        this.cornerRadius = Resources.getSystem().getDisplayMetrics().density * cornerRadius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform, outWidth, outHeight);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source,int w, int h) {
        if (source == null) return null;

        // A pooled bitmap of the target size is reused when available, and a new one is created
        // otherwise.
        Bitmap bitmap = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        //将方形图片的内存在矩形上做渲染的准备
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The shader is not scaled: source pixels map 1:1 from the top-left. For example, a 100×80
        // source drawn into 120×120 repeats its last column beyond x=100 and its last row beyond
        // y=80 through CLAMP, while a larger source is simply cut at w×h.
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        paint.setDither(true);
        RectF rectF = new RectF(0.0f, 0.0f, w, h);
        //cornerRadius是圆角半径
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return bitmap;
    }

    /**
     * This uses the same drawing as roundCorners, but the target is the source's own size, so
     * nothing is cut off or clamped.
     */
    private Bitmap roundCornersOfSource(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        //将方形图片的内存在矩形上做渲染的准备
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        paint.setDither(true);
        RectF rectF = new RectF(0.0f, 0.0f, source.getWidth(), source.getHeight());
        //cornerRadius是圆角半径
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
